/*
 * Derives an upload's per-part status from a string that subclasses supply, one character per
 * part: '.' for waiting, 'u' for uploading and 'F' for finished. Part numbers are zero-based
 * indices into that string. The two converters map between those characters and PartState, and
 * throw VaporStoreException on anything else.
 */
package com.selvalio.vaporstore2.impl;

import com.selvalio.vaporstore2.PartState;
import com.selvalio.vaporstore2.UploadRecord;
import com.selvalio.vaporstore2.api.exception.VaporStoreException;

public abstract class AbstractUploadRecord implements UploadRecord {
    private static final char PART_WAITING = '.';
    private static final char PART_UPLOADING = 'u';
    private static final char PART_FINISHED = 'F';

    protected abstract String getParts();

    @Override
    public int getPartCount() {
        return getParts().length();
    }

    @Override
    public PartState getPartState(int partNumber) {
        // A part number outside 0 to count-1 throws StringIndexOutOfBoundsException from charAt.
        return partStateFromChar(getParts().charAt(partNumber));
    }

    @Override
    public int[] getAllParts(PartState partState) {
        String partsStr = getParts();
        char c = charFromPartState(partState);

        // Works in two passes: the first counts matches to size the array exactly, and the second
        // fills it in ascending order. For example, "..uF" with WAITING gives [0, 1], and a state
        // with no matches gives an empty array.
        int len = 0;
        for (int i = 0; i < partsStr.length(); i++) {
            if (c == partsStr.charAt(i)) len++;
        }

        int[] result = new int[len];
        int pos = 0;
        for (int i = 0; i < partsStr.length(); i++) {
            if (c == partsStr.charAt(i)) result[pos++] = i;
        }

        return result;
    }

    public char charFromPartState(PartState partState) {
        switch (partState) {
            case WAITING:
                return PART_WAITING;
            case UPLOADING:
                return PART_UPLOADING;
            case FINISHED:
                return PART_FINISHED;
            default:
                throw new VaporStoreException("Unknown part state: "+partState);
        }
    }

    public static PartState partStateFromChar(char c) {
        switch (c) {
            case PART_WAITING:
                return PartState.WAITING;
            case PART_UPLOADING:
                return PartState.UPLOADING;
            case PART_FINISHED:
                return PartState.FINISHED;
            default:
                throw new VaporStoreException("Unknown part state character: "+c);
        }
    }
}
