/*
 * Checks HashUtil's MD5, SHA-1 and CRC64 helpers for strings, byte arrays, whole files and file
 * ranges. MD5 and SHA-1 results are compared with lowercase hex digests that the JDK's
 * MessageDigest computes through hex. CRC64 has no JDK reference, so its file, range, array and
 * string forms are checked against one another. Every test builds its input from data(), and
 * file() writes that input to a temporary file.
 */
package com.selvalio.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HashUtilTest {

  /**
   * JUnit gives each test a fresh folder and deletes it afterwards, so files made by file() do not
   * carry over between tests.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static String hex(String algorithm, byte[] data) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
      // %02x pads each byte to two lowercase digits and prints a negative byte unsigned, so -1
      // becomes ff and 10 becomes 0a.
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }

  private byte[] data() {
    byte[] data = new byte[1000];
    // The fixed seed returns the same 1000 bytes on every call and every run, so a failure
    // repeats.
    new Random(42).nextBytes(data);
    return data;
  }

  private File file(byte[] data) throws IOException {
    File file = tmp.newFile();
    Files.write(file.toPath(), data);
    return file;
  }

  @Test
  public void md5AndSha1OfStringAndBytes() throws Exception {
    // The non-ASCII character makes the string overloads match only if they encode the text as
    // UTF-8.
    String text = "h\u00e9llo";
    byte[] data = data();
    assertEquals(hex("MD5", text.getBytes("UTF-8")), HashUtil.getMD5Hash(text));
    assertEquals(hex("SHA-1", text.getBytes("UTF-8")), HashUtil.getSHA1Hash(text));
    assertEquals(hex("MD5", data), HashUtil.getMD5Hash(data));
    assertEquals(hex("SHA-1", data), HashUtil.getSHA1Hash(data));
  }

  @Test
  public void md5AndSha1OfWholeFileAndRange() throws Exception {
    byte[] data = data();
    File file = file(data);
    // Indexes 7 to 107 give the 100 bytes that getMD5(file, 7, 100) is expected to read, so the
    // arguments are offset and then length.
    byte[] range = Arrays.copyOfRange(data, 7, 107);
    assertEquals(hex("MD5", data), HashUtil.getMD5(file));
    assertEquals(hex("SHA-1", data), HashUtil.getSHA1(file));
    assertEquals(hex("MD5", range), HashUtil.getMD5(file, 7, 100));
    assertEquals(hex("SHA-1", range), HashUtil.getSHA1(file, 7, 100));
    assertEquals(hex("MD5", Arrays.copyOf(data, 50)), HashUtil.getMD5(file, 50));
  }

  @Test
  public void crc64FormsAgree() throws Exception {
    byte[] data = data();
    File file = file(data);
    long whole = HashUtil.getCRC64(data);
    assertEquals(whole, HashUtil.getCRC64(file));
    // A range checksum is expected to equal next started from SEED over the same 100 bytes of the
    // array.
    assertEquals(HashUtil.next(HashUtil.SEED, data, 7, 100), HashUtil.getCRC64(file, 7, 100));
    assertEquals(HashUtil.getCRC64(Arrays.copyOf(data, 50)), HashUtil.getCRC64(file, 50));
    assertEquals(HashUtil.getCRC64("abc".getBytes("US-ASCII")), HashUtil.getCRC64Hash("abc"));
    assertNotEquals(HashUtil.getCRC64Hash("abc"), HashUtil.getCRC64Hash("abd"));
  }

  @Test
  public void fileErrors() throws Exception {
    File file = file(data());
    try {
      // Offset 990 plus length 20 is 1010, past the end of the 1000-byte file, so the call must
      // throw with this message.
      HashUtil.getMD5(file, 990, 20);
      org.junit.Assert.fail();
    } catch (IOException e) {
      assertEquals("Boundary check error.", e.getMessage());
    }
    try {
      // FileNotFoundException is a subclass of IOException, so catching only it checks that the
      // exact kind is thrown.
      HashUtil.getCRC64(new File(tmp.getRoot(), "missing"));
      org.junit.Assert.fail();
    } catch (FileNotFoundException expected) {
    }
  }
}
