package com.elnoren.mobile.group;

public class Group {
}
