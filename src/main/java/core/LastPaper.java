package core;

/**
 * The passage last opened (ReadingProgress.lastPassage): first is its passageId, second its title,
 * third its kind ("reading", "banked", ...).
 */
public final class LastPaper {
    public final Object first;
    public final Object second;
    public final Object third;

    public LastPaper(String title, String kind, String passageId) {
        this.first = passageId;
        this.second = title;
        this.third = kind;
    }
}
