/*
 * Checks the packed text and image archives read from the class path. The text archive must hold
 * non-empty text in both language columns for each id in USED. Reading the image archive with the
 * text header must throw, and the image archive must give GIFs that load fully and are 16 pixels
 * wide. useTexts puts loaded texts and one shared Settings into Messages and AppState before
 * picking a language, so the format and language tests call it first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.MediaTracker;
import java.io.InputStream;
import javax.swing.ImageIcon;
import org.junit.Test;

/**
 * The texts and the images as the build ships them (/text.dat, /images.dat, made by
 * src/build/java/TextPacker.java from src/main/texts/texts.txt) and as the launcher reads them.
 */
public class TextsTest {

  /** every message id the code passes to Messages (and the id-carrying helpers), but 266 */
  static final int[] USED = {
    0, 1, 2, 3, 4, 5, 7, 8, 9, 10, 12, 13, 14, 15, 16, 17, 20, 21, 22, 23,
    24, 26, 27, 28, 30, 31, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 45, 46, 47,
    48, 50, 52, 53, 55, 56, 57, 59, 60, 61, 62, 65, 67, 68, 69, 73, 74, 75, 77, 78,
    80, 81, 83, 84, 85, 87, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98, 100, 101, 102, 103,
    104, 105, 109, 110, 112, 115, 116, 117, 118, 119, 120, 122, 124, 125, 126, 127, 128, 129, 130, 131,
    132, 134, 135, 137, 138, 142, 143, 144, 145, 146, 148, 149, 151, 152, 153, 154, 155, 156, 158, 159,
    161, 163, 164, 165, 167, 168, 169, 171, 172, 173, 174, 175, 176, 177, 178, 179, 180, 181, 182, 183,
    184, 185, 186, 187, 188, 189, 190, 191, 192, 193, 194, 195, 197, 198, 199, 200, 201, 202, 204, 205,
    207, 208, 209, 210, 211, 213, 214, 217, 218, 220, 221, 222, 223, 225, 226, 227, 228, 229, 231, 233,
    234, 236, 237, 238, 239, 240, 241, 242, 243, 244, 245, 246, 247, 249, 252, 253, 254, 255, 256, 259,
    260, 261, 262, 265, 267, 268, 269, 270, 273, 274, 276, 279, 280, 281, 283, 285, 286, 287, 289, 290,
    291, 292, 293, 294, 295, 296, 298, 299, 301, 305, 308, 309, 311, 312, 313, 314, 315, 317, 318, 319,
    320, 321, 322, 326, 327, 331, 332, 334, 335, 336, 337, 338, 339, 341, 342, 343, 344, 346, 348, 349,
    350, 351, 352, 353, 355, 356, 357, 359, 361, 364, 366, 367, 369, 370, 371, 372, 373, 374, 376, 378,
    379, 380, 381, 382, 383, 386, 387, 388, 389, 390, 392, 393, 394, 395, 396, 397, 398, 399, 400, 403,
    405, 406, 407, 410, 411, 415, 416, 418, 419, 420, 421, 423, 424, 425, 427, 428, 429, 430, 431, 432,
    433, 434, 435, 437, 438, 439, 441, 444, 446, 447, 449, 450, 452, 453, 454, 456, 458, 459, 461, 462,
    463, 464, 466, 467, 469, 470, 471, 472, 473, 474, 475, 476, 478, 479, 481, 482, 483, 484, 485, 486,
    487, 488, 490, 491, 492, 494, 495, 496, 497, 499, 500, 501, 502, 503, 505, 506, 509, 510, 511, 512,
    513, 514, 515, 517, 518, 519, 520, 522, 523, 524, 528, 529, 532, 533, 534, 536, 538, 539, 540, 541,
    542, 545, 546, 547, 549, 550, 552, 553, 554, 555, 556, 557, 558, 559, 560, 561, 563, 565, 566, 567,
    568, 569, 571, 572, 574, 575, 577, 578, 579, 581, 583, 584, 585, 586, 587, 591, 592, 593, 594, 595,
    596, 597, 598, 599, 601, 603, 604, 605, 606, 607, 608, 609, 611, 613, 615, 617, 618, 619, 622, 623,
    624, 625, 627, 628, 629, 630, 631, 632, 633, 634, 635, 637, 640, 641, 642, 643, 644, 645, 646, 650,
    651, 652, 653, 654, 655, 656, 700, 701, 702, 703, 704, 705, 706, 707, 708, 709, 711, 712, 713, 714, 715,
    716
  };

  /**
   * Parses the resource named by WebAssistant.TEXTS with the text header into rows indexed by
   * message id, where columns 0 and 1 are the two languages as the tests index them.
   */
  private static String[][] loadTexts() throws Exception {
    InputStream in = TextsTest.class.getResourceAsStream(WebAssistant.TEXTS);
    // Fails here with a clear message, rather than passing a null stream on to readArchive.
    assertNotNull("text.dat is on the class path", in);
    return Messages.readArchive(in, WebAssistant.TEXTS_HEADER);
  }

  /**
   * Messages and AppState get the same Settings object, and the language is set only after the
   * texts and settings are in place; in these tests mode 0 gives the English texts and 1 the
   * German ones.
   */
  private static void useTexts(int mode) throws Exception {
    Messages.messages = loadTexts();
    Messages.settings = new Settings();
    AppState.settings = Messages.settings;
    AppState.setLanguage(mode);
  }

  @Test
  public void archiveHoldsEveryUsedTextInBothLanguages() throws Exception {
    String[][] texts = loadTexts();
    // This is only a lower bound, while the loop below indexes each USED id, up to 716, straight
    // into the array.
    assertTrue("entries: " + texts.length, texts.length >= 644);
    StringBuffer missing = new StringBuffer();
    for (int i = 0; i < USED.length; i++) {
      int id = USED[i];
      // Each id is appended at most once, even when both languages are empty, so the report reads
      // like " 12 40".
      if (texts[id][0].length() == 0 || texts[id][1].length() == 0) missing.append(' ').append(id);
      // m walks the two language columns of the entry.
      for (int m = 0; m < 2; m++) {
        String s = texts[id][m];
        for (int k = 0; k < s.length(); k++) {
          // Every character must be below 0xFF, so it fits in one byte.
          assertTrue("Latin-1 text " + id, s.charAt(k) < 0xFF);
        }
      }
    }
    // Comparing with "" instead of asserting emptiness puts the gathered ids into the failure
    // message.
    assertEquals("ids without text:" + missing, "", missing.toString());
    // the vendor's public key is not available: licence files cannot verify
    assertEquals("", texts[266][0]);
    assertEquals("", texts[266][1]);
  }

  @Test
  public void placeholdersTakeTheCallersArguments() throws Exception {
    useTexts(0);
    // ProxyConnection's offline text with its three arguments
    String page = Messages.format(143, new String[] {"professional", "surfSet", "surfSet"});
    // The three arguments must land inside the link, so a wrong argument order shows up as a
    // broken path.
    assertTrue(page, page.indexOf("/WebAssistant/professional/en/surfSet.html#surfSet'") >= 0);
    // A NUL character left in the page fails the test.
    assertEquals(-1, page.indexOf('\0'));
    // DateCheckThread's update notice: arguments 0 and 2, argument 1 only in the other text
    String notice = Messages.format(441, new String[] {"2004/157", "-1", "2004/150"});
    // An exact match, so any unfilled placeholder or extra text fails.
    assertEquals("Version 2004/157 is a new version, not an update: get it from the vendor's web site. Your version: 2004/150.", notice);
  }

  @Test
  public void languageSettingSwitchesEveryText() throws Exception {
    useTexts(0);
    assertEquals("Exit", Messages.text(259));
    assertEquals("Options:", Messages.label(43));
    // The language switches on the texts already loaded, with no reload, and both text and label
    // lookups must follow it.
    AppState.setLanguage(1);
    assertEquals("Beenden", Messages.text(259));
    assertEquals("Optionen:", Messages.label(43));
    // All three arguments are filled into the German form of id 249.
    assertEquals("Version 2004/157 ist verf\u00fcgbar (800000 Bytes). Ihre Version: 2004/150.",
        Messages.format(249, new String[] {"2004/157", "800000", "2004/150"}));
  }

  @Test
  public void archiveWithAnotherHeaderIsRefused() throws Exception {
    try {
      // The image archive carries a different header from TEXTS_HEADER, so it must be refused; any
      // Exception counts as a pass.
      Messages.readArchive(TextsTest.class.getResourceAsStream(WebAssistant.IMAGES), WebAssistant.TEXTS_HEADER);
      fail("the image archive was read as texts");
    } catch (Exception expected) {
    }
  }

  @Test
  public void imageArchiveGivesSixtyOneLoadableGifs() throws Exception {
    InputStream in = TextsTest.class.getResourceAsStream(WebAssistant.IMAGES);
    assertNotNull("images.dat is on the class path", in);
    AppIcons.load(in);
    // The loop below runs to AppIcons.COUNT, while this assertion pins the array length itself.
    assertEquals(61, AppIcons.gifs.length);
    for (int i = 0; i < AppIcons.COUNT; i++) {
      assertNotNull("gif " + i, AppIcons.gifs[i]);
      ImageIcon icon = new ImageIcon(AppIcons.gifs[i]);
      // ImageIcon loads the image through a MediaTracker, and COMPLETE means it decoded without
      // error.
      assertEquals("gif " + i, MediaTracker.COMPLETE, icon.getImageLoadStatus());
      assertEquals(16, icon.getIconWidth());
    }
    assertNotNull(AppIcons.frameIcon);
    // Icon 45 must come back with a positive height.
    assertFalse(AppIcons.icon(45).getIconHeight() <= 0);
  }
}
