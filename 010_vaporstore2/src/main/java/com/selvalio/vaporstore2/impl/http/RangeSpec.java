package com.selvalio.vaporstore2.impl.http;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Range specifier as used in ranged HTTP GETs.
 * HTTP range header value is of the form "bytes=" + {@link #toRangeString()} where
 * {@link #toRangeString()} is one of the following three forms
 * <ul>
 *  <li>[offset1]-[offset2]</li>
 *  <li>[offset]-</li>
 *  <li>-[length]</li>
 * </ul>
 * For an example, "-100" denotes "last 100 bytes of the object".
 * <p>
 * This class provides parsing/composition of both plain range strings to and from RangeSpec objects and HTTP range
 * headers as well.
 */
public class RangeSpec {
    /**
     * Either digit group may be empty and whitespace is allowed around each token; fromMatcher
     * rejects the case where both groups are empty.
     */
    private final static Pattern STRING_PATTERN = Pattern.compile("\\s*(\\d*)\\s*-\\s*(\\d*)\\s*");
    private final static Pattern RANGE_HEADER_PATTERN = Pattern.compile("\\s*bytes\\s*=\\s*(\\d*)\\s*-\\s*(\\d*)\\s*");

    private final Long startOffset;
    private final Long endOffset;
    private final Long suffixLength;

    public static RangeSpec valueOf(String string) {
        return string == null ? null : fromMatcher(STRING_PATTERN.matcher(string));
    }

    public static RangeSpec fromHttpRangeHeader(String header) {
        return header == null ? null : fromMatcher(RANGE_HEADER_PATTERN.matcher(header));
    }

    private static RangeSpec fromMatcher(Matcher matcher) {
        if (!matcher.matches()) {
            return null;
        }

        // "10-" gives an open-ended start, "10-20" a start and end, "-100" a suffix, and a bare
        // "-" gives null. Digit runs beyond the long range make Long.valueOf throw
        // NumberFormatException.
        if (!matcher.group(1).isEmpty()) {
            return matcher.group(2).isEmpty() ?
                    new RangeSpec(Long.valueOf(matcher.group(1)), null) :
                    new RangeSpec(Long.valueOf(matcher.group(1)), Long.valueOf(matcher.group(2)));
        } else {
            return matcher.group(2).isEmpty() ?
                    null :
                    new RangeSpec(Long.valueOf(matcher.group(2)));
        }
    }

    /**
     * Negative offsets are treated as absent.
     *
     * @param startOffset range start offset
     * @param endOffset range end offset, may be null
     */
    public RangeSpec(Long startOffset, Long endOffset) {
        // Parsing never yields negatives, since the patterns accept digits only, so this only
        // affects direct callers.
        if (startOffset != null && startOffset < 0) startOffset = null;
        if (endOffset != null && endOffset < 0) endOffset = null;

        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.suffixLength = null;
    }

    /**
     * Suffix range, HTTP's -[length] form.
     * @param suffixLength length of the suffix
     */
    public RangeSpec(Long suffixLength) {
        if (suffixLength != null && suffixLength < 0) suffixLength = null;

        this.startOffset = null;
        this.endOffset = null;
        this.suffixLength = suffixLength;
    }

    public boolean hasStartOffset() {
        return startOffset != null;
    }

    public boolean hasEndOffset() {
        return endOffset != null;
    }

    public boolean hasSuffixLength() {
        return suffixLength != null;
    }

    /**
     * The getters unbox, so calling one whose matching has-method returns false throws
     * NullPointerException.
     */
    public long getStartOffset() {
        return startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public long getSuffixLength() {
        return suffixLength;
    }

    /**
     * Needs either a start offset or a suffix length; with neither set, getSuffixLength throws
     * NullPointerException. An end offset without a start offset is not written.
     */
    public String toRangeString() {
        StringBuilder sb = new StringBuilder();
        if (hasStartOffset()) {
            sb.append(getStartOffset()).append('-');
            if (hasEndOffset()) {
                sb.append(getEndOffset());
            }
        } else {
            sb.append('-').append(getSuffixLength());
        }
        return sb.toString();
    }

    public String toHttpRangeHeader() {
        return "bytes=" + toRangeString();
    }

    @Override
    public String toString() {
        return toHttpRangeHeader();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RangeSpec)) return false;

        RangeSpec rangeSpec = (RangeSpec) o;

        // All three fields take part, so a start-only range and a suffix range never compare
        // equal.
        if (!Objects.equals(endOffset, rangeSpec.endOffset)) return false;
        if (!Objects.equals(startOffset, rangeSpec.startOffset)) return false;
        if (!Objects.equals(suffixLength, rangeSpec.suffixLength)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = Objects.hashCode(startOffset);
        result = 31 * result + Objects.hashCode(endOffset);
        result = 31 * result + Objects.hashCode(suffixLength);
        return result;
    }

}
