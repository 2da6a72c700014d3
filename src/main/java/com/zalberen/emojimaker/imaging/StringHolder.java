/*
 * Mutable wrapper around one String, null until setValue is called.
 */
package com.zalberen.emojimaker.imaging;

public class StringHolder {
  private String value;
  public String getValue() { return value; }
  public void setValue(String s) { value = s; }
}
