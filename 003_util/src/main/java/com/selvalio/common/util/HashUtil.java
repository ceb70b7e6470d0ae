/*
 * Provides static hashing helpers: a rotating string hash reduced modulo SEED, SHA-1 and MD5 hex
 * digests, and a table-driven 64-bit CRC. Each kind of hash takes strings, byte arrays and file
 * ranges. String inputs are encoded first, UTF-8 for the digests and US-ASCII for the CRC, and
 * then go through the byte paths. File overloads narrow to an offset/length form that checks the
 * range and streams the file in BUFFER_SIZE chunks, either into a MessageDigest via updateDigest
 * or byte by byte into next. The only shared state is CRC_TABLE, filled once by the static
 * initializer and only read afterwards.
 */
package com.selvalio.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * This class solely serves as a utility class for performing various hashing routines like hash key generations,
 * one-way hashing etc..
 */
public class HashUtil {

  /**
   * Prime modulus for getRotHash, also used as the initial CRC64 value.
   */
  public static final long SEED = 40002877;

  /**
   * Generates a rotating hash key for the given string, reduced modulo {@link #SEED}.
   */
  public static long getRotHash (String val) {
    long i = 0, len = 0;
    // The hash starts at the string's length, so an empty string skips the loop and returns 0.
    long hash = len = val.length ();
    for (i = 0; i < len; i++) {
      /* rotate-and-xor each character into the hash */
      hash = (hash << 5) ^ (hash >> 27) ^ val.charAt ((int)(i));
    }
    // Java's % keeps the sign of hash, so the result lies between -(SEED-1) and SEED-1. For "a"
    // the loop gives (1 << 5) ^ 0 ^ 97 = 65, which is returned as is.
    return hash % SEED;
  }

  /**
   * Catching every Exception means a null text comes back as a RuntimeException wrapping the
   * NullPointerException.
   */
  public static String getSHA1Hash (String text) {
    try {
      return getSHA1Hash (text.getBytes ("UTF-8"));
    } catch (Exception e) {
      throw new RuntimeException (e);
    }
  }

  /**
   * The whole array goes in one update, and the 20-byte digest is returned as 40 lowercase hex
   * characters.
   */
  public static String getSHA1Hash (byte[] data) {
    try {
      MessageDigest md = MessageDigest.getInstance ("SHA-1");
      md.update (data, 0, data.length);
      byte[] sha1hash = md.digest ();
      return convertToHex (sha1hash);
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException (e);
    }
  }

  /**
   * A missing file reports length 0 here and is then rejected by updateDigest with
   * FileNotFoundException.
   */
  public static String getSHA1 (File file) throws FileNotFoundException, IOException {
    return getSHA1 (file, 0, file.length ());
  }

  public static String getSHA1 (File file, long length) throws FileNotFoundException, IOException {
    return getSHA1 (file, 0, length);
  }

  public static String getSHA1 (File file, long offset, long length) throws FileNotFoundException, IOException {
    MessageDigest md;
    try {
      md = MessageDigest.getInstance ("SHA-1");
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException (e);
    }
    updateDigest (file, offset, length, md);
    byte[] sha1hash = md.digest ();
    return convertToHex (sha1hash);
  }

  /**
   * Same flow as the UTF-8 SHA-1 overload, but the MD5 digest gives 32 hex characters.
   */
  public static String getMD5Hash (String text) {
    try {
      return getMD5Hash (text.getBytes ("UTF-8"));
    } catch (Exception e) {
      throw new RuntimeException (e);
    }
  }

  public static String getMD5Hash (byte[] data) {
    try {
      MessageDigest md = MessageDigest.getInstance ("MD5");
      md.update (data, 0, data.length);
      byte[] md5hash = md.digest ();
      return convertToHex (md5hash);
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException (e);
    }
  }

  public static String getMD5 (File file) throws FileNotFoundException, IOException {
    return getMD5 (file, 0, file.length ());
  }

  public static String getMD5 (File file, long length) throws FileNotFoundException, IOException {
    return getMD5 (file, 0, length);
  }

  public static String getMD5 (File file, long offset, long length) throws FileNotFoundException, IOException {
    MessageDigest md;
    try {
      md = MessageDigest.getInstance ("MD5");
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException (e);
    }
    updateDigest (file, offset, length, md);
    byte[] md5hash = md.digest ();
    return convertToHex (md5hash);
  }

  // ===== for CRC64 =====
  private static final long[] CRC_TABLE = new long[256];
  /**
   * XORed into a table entry whenever a shift step drops out a set low bit.
   */
  private static final long POLY64REV = 0xD800000000000000L;
  /**
   * Chunk size in bytes for both the CRC and the digest file loops, so any length is read in
   * pieces of at most this many bytes.
   */
  private static final int BUFFER_SIZE = 11;


  static {
    // Entry i is i run through eight shift steps, which lets next consume a whole byte with one
    // lookup.
    for (int i = 0; i < 256; i++) {
      long v = i;
      for (int j = 0; j < 8; j++) {
        long newV = v >>> 1;
        // If bit 32 was set before the shift, it is set again after it.
        if ((v & 0x100000000L) != 0) {
          newV |= 0x100000000L;
        }
        if ((v & 1) != 0) {
          newV ^= POLY64REV;
        }
        v = newV ;
      }
      CRC_TABLE[i] = v;
    }
  }


  /**
   * Null and missing files raise FileNotFoundException before the whole file, from 0 to
   * file.length(), is checksummed.
   */
  public static long getCRC64 (File file) throws FileNotFoundException, IOException {
    if (file==null) {
        throw new FileNotFoundException ("Unknown file.");
    }
    if (file.exists () == false) {
        throw new FileNotFoundException ("File not found: " + file.getPath ());
    }
    return getCRC64 (file, 0, file.length ());
  }

  public static long getCRC64 (File file, long length) throws FileNotFoundException, IOException {
    if (file==null) {
        throw new FileNotFoundException ("Unknown file.");
    }
    if (file.exists () == false) {
        throw new FileNotFoundException ("File not found: " + file.getPath ());
    }

    return getCRC64 (file, 0, length);
  }

  /**
   * This overload does no null, existence or readability check of its own. A missing file has
   * length 0, so any positive length fails the boundary check, and a zero length fails when the
   * stream is opened.
   */
  public static long getCRC64 (File file, long offset, long length) throws FileNotFoundException, IOException {
     // Keeping length within int range lets the int totalRead count up to it without overflow.
     if (length>Integer.MAX_VALUE) {
       throw new IOException ("Length too big.");
     }
     // A 100-byte file accepts offset 90 with length 10 but rejects length 11.
     if (offset+length>file.length ()) {
       throw new IOException ("Boundary check error.");
     }
     InputStream in = new FileInputStream (file);
     try
     {
         in.skip (offset);
         int totalRead = 0;
         byte[] buffer = new byte[BUFFER_SIZE];
         // The CRC starts from SEED, and the last value is returned without any final inversion.
         long crc =  SEED;
         // Each read asks only for the bytes still wanted, so at most length bytes are consumed,
         // and the loop also ends when read returns -1. For length 25 the reads ask for 11, 11 and
         // 3.
         for (int numRead = 0; (totalRead < length) && (numRead = in.read(buffer, 0, (int) Math.min (buffer.length, length - totalRead))) >= 0; )
         {
             for (int i = 0; i < numRead; i++) {
                 crc = next (crc, buffer[i]);
             }
             totalRead += numRead;
         }

         return crc;
     }
     finally
     {
         try
         {
             // Closing runs even when reading throws, and a failed close is ignored so it cannot
             // replace the CRC or the read error.
             in.close ();
         }
         catch (IOException ignore)
         {
         }
     }
  }

  /**
   * Gives the same value as getCRC64Hash for a string whose US-ASCII bytes equal value.
   */
  public static long getCRC64 (byte[] value) {
    return next (SEED, value);
  }

  public static long getCRC64Hash (String value) {
    long crc =  SEED;
    try {
      // US-ASCII turns every character outside that set into '?'. A null value throws
      // NullPointerException, since only the encoding exception is caught.
      crc = next (crc, value.getBytes ("US-ASCII"));
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException (e);
    }
    return crc;
  }

  /**
   * Returns a single CRC value for a given byte.
   *
   * @return checksum CRC value for the given byte.
   */
  public static long next (long crc, byte b) {
    // Precedence makes this (crc >>> 8) ^ entry, and the mask undoes the sign extension of (byte)
    // crc. From SEED, whose low byte is 0x3D, the byte 0x41 selects entry 0x7C, giving 156261 ^
    // CRC_TABLE[124].
    return crc >>> 8 ^ CRC_TABLE[(((byte) crc) ^ b) & 0x0ff];
  }

  /**
   * Returns a single CRC value for a given byte array.
   *
   * @return checksum CRC value for the given byte array.
   */
  public static long next (long crc, byte []b) {
    return next(crc, b, 0, b.length);
  }

  /**
   * Returns a single CRC value for a given byte array from a given offset of a given length.
   *
   * @return checksum CRC value for the given byte array from a given offset of a given length.
   */
  public static long next (long crc, byte []b, int off, int len) {
    // Folds b[off] through b[off+len-1] in order. A len of 0 returns crc unchanged, and a range
    // past the array end throws ArrayIndexOutOfBoundsException.
    for (int n = off; n < off+len; n++) {
        crc = next (crc, b[n]);
    }
    return crc;
  }


  private static void updateDigest (File file, long offset, long length, MessageDigest md) throws FileNotFoundException,
          IOException {
    if (file == null) {
      throw new FileNotFoundException ("null file");
    }
    if (file.exists () == false) {
      throw new FileNotFoundException ("file not found: " + file.getAbsolutePath ());
    }
    // Unlike the CRC path, unreadable files are also rejected, and all three checks report
    // FileNotFoundException.
    if (file.canRead () == false) {
      throw new FileNotFoundException ("File not readable: " + file.getAbsolutePath ());
    }
    if (length > Integer.MAX_VALUE) {
      throw new IOException ("Length too big.");
    }
    if (offset + length > file.length ()) {
      throw new IOException ("Boundary check error.");
    }
    InputStream in = new FileInputStream (file);
    try {
      in.skip (offset);
      int totalRead = 0;
      byte[] buffer = new byte[BUFFER_SIZE];
      for (int numRead = 0; (totalRead < length) && (numRead = in.read (buffer, 0, (int) Math.min (buffer.length, length - totalRead))) >= 0;) {
        md.update (buffer, 0, numRead);
        totalRead += numRead;
        // The digest only takes the first numRead bytes, and the buffer is cleared after each
        // chunk.
        Arrays.fill (buffer, (byte)0);
      }
    } finally {
      try {
        in.close ();
      } catch (IOException ignore) {
        // do nothing
      }
    }
  }

  private static String convertToHex (byte[] data) {
    StringBuilder buf = new StringBuilder ();
    // A null array returns null, and an empty one returns an empty string.
    if (data == null){
        return null;
    }
    for (int i = 0; i < data.length; i++) {
      // For the byte 0xAB, promotion gives the int 0xFFFFFFAB, so >>> 4 and & 0x0F yield 0xA,
      // written 'a'. The low nibble then gives 'b'.
      int halfbyte = (data[i] >>> 4) & 0x0F;
      int two_halfs = 0;
      // The loop runs exactly twice: two_halfs++ < 1 holds after the first pass and fails after
      // the second.
      do {
        if (0 <= halfbyte && halfbyte <= 9)
          buf.append ((char)('0' + halfbyte));
        else
          buf.append ((char)('a' + (halfbyte - 10)));
        halfbyte = data[i] & 0x0F;
      }
      while (two_halfs++ < 1);
    }
    return buf.toString ();
  }
}
