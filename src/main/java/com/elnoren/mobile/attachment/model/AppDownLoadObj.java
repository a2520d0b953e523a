package com.elnoren.mobile.attachment.model;

/** An attachment part that Gson fills from the attachment JSON; its fields are read where it is shown. */
public class AppDownLoadObj {
}
