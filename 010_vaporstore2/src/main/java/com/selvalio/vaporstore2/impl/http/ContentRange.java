package com.selvalio.vaporstore2.impl.http;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An HTTP Content-Range as specified by RFC 2616 14.16.
 */
public class ContentRange {

    /**
     * Marks a "*" in a parsed header; the three-argument constructor clamps it away from the range
     * but keeps it as the instance length.
     */
    public static final long UNDEFINED = -1L;
    // matches "bytes <start>-<end>/<length>", where the range and the length may each be "*"
    private static final Pattern CONTENT_RANGE_HEADER_PATTERN = Pattern.compile("\\s*bytes\\s*(?:(\\d+)\\s*-\\s*(\\d+)|\\*)\\s*/\\s*(?:(\\d+)|\\*)\\s*");

    private final Long startOffset;
    private final Long endOffset;
    private final long instanceLength;

    /**
     * Parses the {@code header}'s value into a {@link ContentRange}. If the {@code header} doesn't match the
     * expected format, the method returns {@code null}.
     *
     * @param header an HTTP Content-Range header (name excluded) to parse
     * @return a ContentRange object representing the parsed header
     */
    public static ContentRange fromHttpContentRangeHeader(String header) {
        // A null header throws NullPointerException; digit runs too long for a long throw
        // NumberFormatException.
        Matcher matcher = CONTENT_RANGE_HEADER_PATTERN.matcher(header);
        if (matcher.matches()) {
            final long startOffset;
            final long endOffset;
            if (matcher.group(1) != null) {
                startOffset = Long.valueOf(matcher.group(1));
                endOffset = Long.valueOf(matcher.group(2));
            } else {
                startOffset = UNDEFINED;
                endOffset = UNDEFINED;
            }
            final long instanceLength;
            if (matcher.group(3) != null) {
                instanceLength = Long.valueOf(matcher.group(3));
            } else {
                instanceLength = UNDEFINED;
            }

            return new ContentRange(startOffset, endOffset, instanceLength);
        } else {
            return null;
        }
    }

    /**
     * @param instanceLength total length of the file the {@link RangeSpec} applies to
     * @return a new ContentRange corresponding to the {@link RangeSpec}
     */
    public static ContentRange fromSpec(RangeSpec rangeSpec, long instanceLength) {
        if (rangeSpec == null) {
            // An empty file has no first and last byte, so its range is the undefined whole content.
            return instanceLength == 0 ? new ContentRange(0L) : new ContentRange(0, instanceLength - 1, instanceLength);
        }
        final long startOffset;
        final long endOffset;
        if (rangeSpec.hasStartOffset()) {
            startOffset = rangeSpec.getStartOffset();

            if (rangeSpec.hasEndOffset()) {
                endOffset = rangeSpec.getEndOffset();
            } else {
                // One past the last byte; the constructor clamps it to instanceLength - 1.
                endOffset = instanceLength;
            }
        } else {
            // e.g. length 100 and suffix 30 give 70-99; a suffix longer than the file yields a
            // negative start, which is clamped to 0.
            startOffset = instanceLength - rangeSpec.getSuffixLength();
            endOffset = instanceLength - 1;
        }

        return new ContentRange(startOffset, endOffset, instanceLength);
    }

    /**
     * @param instanceLength total size of the file this is the {@code ContentRange} of. Must not be negative
     */
    public ContentRange(long instanceLength) {
        if (instanceLength < 0) {
            throw new IllegalArgumentException("Negative instance length");
        }

        this.instanceLength = instanceLength;
        startOffset = null;
        endOffset = null;
    }

    /**
     * A negative start offset is clamped to zero; a negative end offset or one at or past the length is clamped
     * to (total size - 1).
     *
     * @param startOffset  offset at which this range begins
     * @param endOffset    offset at which this range ends (the last byte belonging to it)
     * @param instanceLength total size of the file this is the ContentRange of, or {@link #UNDEFINED} if
     *                       unknown. Must not be negative otherwise
     */
    public ContentRange(long startOffset, long endOffset, long instanceLength) {
        // Clamping runs before the checks, so only a negative length or a start past the clamped
        // end can throw.
        if (0 > startOffset) {
            startOffset = 0;
        }
        if (0 > endOffset) {
            // Pushed to the maximum so the next check clamps it to instanceLength - 1 when the
            // length is known, e.g. -1 with length 100 becomes 99.
            endOffset = Long.MAX_VALUE;
        }
        if (endOffset >= instanceLength && instanceLength != UNDEFINED) {
            endOffset = instanceLength - 1;
        }
        if (instanceLength < 0 && instanceLength != UNDEFINED) {
            throw new IllegalArgumentException("Negative instance length");
        }
        if (instanceLength < endOffset && instanceLength != UNDEFINED) {
            throw new IllegalArgumentException("Range would end past the available file size");
        }
        if (endOffset < startOffset) {
            throw new IllegalArgumentException("Start offset past end offset");
        }

        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.instanceLength = instanceLength;
    }

    /**
     * @return offset at which this range starts. {@code null} if the range is undefined (i.e. the range is the whole
     * content)
     */
    public Long getStartOffset() {
        return startOffset;
    }

    /**
     * @return offset at which this range ends (the last byte belonging to it).
     * {@code null} if the range is undefined(i.e. the range is the whole content)
     */
    public Long getEndOffset() {
        return endOffset;
    }

    /**
     * @return the number of bytes this range consists of. Equivalent to {@code getEndOffset() - getStartOffset() + 1}.
     */
    public long getRangeSize() {
        // A null start marks the undefined range from the single-argument constructor, which
        // counts as the whole content.
        if (startOffset == null) {
            return instanceLength;
        } else {
            // Both ends are inclusive, e.g. 0-99 gives 100.
            return endOffset - startOffset + 1;
        }
    }

    /**
     * @return the total size of the instance (file) described by this range
     */
    public long getInstanceLength() {
        return instanceLength;
    }


    /**
     * @return {@code true} if the range doesn't describe the whole content (this doesn't make sense for undefined ranges)
     */
    public boolean isPartialContent() {
        return getRangeSize() < getInstanceLength();
    }

    /**
     * @return the value of this {@link ContentRange} suitable for use as a {@link HttpHeaders#CONTENT_RANGE} header
     * value. The name of the header is omitted intentionally.
     */
    public String toHttpContentRange() {
        StringBuilder sb = new StringBuilder();

        sb.append("bytes ");

        if (startOffset == null) {
            sb.append("*");
        } else {
            sb.append(startOffset).append('-').append(endOffset);
        }

        sb.append('/').append(instanceLength);

        return sb.toString();
    }

    @Override
    public String toString() {
        return toHttpContentRange();
    }
}
