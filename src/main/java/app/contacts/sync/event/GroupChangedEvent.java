/*
 * Posted when the user's contact groups have changed; GroupStore holds the new ones.
 */
package app.contacts.sync.event;

public class GroupChangedEvent {
}
