/*
 * Marker paragraph style with no behaviour, used to tag plain, non-bullet paragraph ranges.
 */
package cn.beldevan.nilai.views.edit;

import android.text.style.ParagraphStyle;

public class PlainParagraphSpan implements ParagraphStyle {
}
