/*
 * Formats JsonOutput for reading. indent tracks nesting depth: opening brackets raise it and then
 * break the line, while closing brackets lower it before breaking, so each closing bracket lines
 * up with its opener. Member names are followed by ": ", and separators by a line break, or by a
 * single space when no indent string is set. The static toString helpers render a message into a
 * StringBuilder.
 */
package com.briredex.mcloud.json;

import java.io.IOException;
import java.util.Arrays;

public class PrettyJsonOutput extends JsonOutput {

    private int indent;
    private final String indentChars;

    /**
     * Without indent characters no line breaks are written;
     * separators are followed by a single space.
     */
    public PrettyJsonOutput(Appendable buffer) {
        super(buffer);
        indentChars = null;
    }

    /**
     * Uses indentWidth spaces per level; for example, 2 gives "  ". A negative width throws
     * NegativeArraySizeException from the array allocation.
     */
    public PrettyJsonOutput(Appendable buffer, int indentWidth) {
        super(buffer);
        char [] chars = new char[indentWidth];
        Arrays.fill(chars, ' ');
        indentChars = new String(chars);
    }

    public PrettyJsonOutput(Appendable buffer, String indentChars) {
        super(buffer);
        this.indentChars = indentChars;
    }

    public static String toString(final JsonIoMessage doc, int indentWidth) {
        StringBuilder b = new StringBuilder();
        PrettyJsonOutput pjs = new PrettyJsonOutput(b, indentWidth);
        doc.appendTo(pjs);
        return b.toString();
    }

    public static String toString(final JsonIoMessage doc, String indentChars) {
        StringBuilder b = new StringBuilder();
        PrettyJsonOutput pjs = new PrettyJsonOutput(b, indentChars);
        doc.appendTo(pjs);
        return b.toString();
    }

    /**
     * Добавляет перевод строки и отступ в соответствии
     * с текущим состоянием {@link #indent}
     * @return false, если символы отступа не заданы
     */
    private boolean writeNewLine() throws IOException {
        if(indentChars == null) return false;
        buffer.append('\n');
        // The indent string is repeated once per level; at depth 2 with "  " this writes four
        // spaces.
        for(int i=0; i<indent; i++) {
            buffer.append(indentChars);
        }
        return true;
    }

    @Override protected void writeArrayClose() throws IOException {
        // Decremented before the line break; with width 2, {"a":1} renders as "{", then "  \"a\":
        // 1", then "}" on its own line.
        --indent;
        writeNewLine();
        buffer.append(']');
    }

    @Override protected void writeArrayOpen() throws IOException {
        ++indent;
        buffer.append('[');
        writeNewLine();
    }

    @Override protected void writeMemberName(String name) throws IOException {
        addJsonString(buffer, name).append(':').append(' ');
        // Resets the inherited needSeparator flag right after the name and its ": " are written.
        needSeparator = false;
    }

    @Override protected void writeObjectClose() throws IOException {
        --indent;
        writeNewLine();
        buffer.append('}');
    }

    @Override protected void writeObjectOpen() throws IOException {
        ++indent;
        buffer.append('{');
        writeNewLine();
    }

    @Override protected void writeSeparator() throws IOException {
        buffer.append(',');
        // Without indent characters, arrays render on one line as [1, 2].
        if(!writeNewLine()) {
            buffer.append(' ');
        }
    }
}
