/*
 * Where the topic editor was opened from, beside its modes (1 group, 2 edit, 3 forward, 4 other):
 * the draft list.
 */
package app.main.module.constant;

public class TopicCreateFrom {
    public static final int FROM_DRAFT = 5;
}
