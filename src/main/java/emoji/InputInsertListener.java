package emoji;

/** Receives what the emoji picker inserts: the text of an emoji, or "/DEL" for a backspace. */
public interface InputInsertListener {

    void insertText(String text);
}
