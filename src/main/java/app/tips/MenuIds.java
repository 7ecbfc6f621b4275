/*
 * Holds two fixed int identifiers, one apart, for two menu variants.
 */
package app.tips;

public final class MenuIds {
  public static final int menu_tips_detail_white = 0x7f0d0006;

  public static final int menu_tips_detail_dark = 0x7f0d0005;
}
