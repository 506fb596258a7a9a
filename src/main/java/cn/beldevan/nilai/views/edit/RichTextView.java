/*
 * A read-only TextView that shows HTML in the same paragraph-span form as RichEditText and keeps
 * the original HTML string for getHtml. Unlike RichEditText.setHtml, each span starts after its
 * separating newline. Every top-level child is removed, so only text lying directly in body forms
 * the trailing plain paragraph.
 */
package cn.beldevan.nilai.views.edit;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ParagraphStyle;
import android.util.AttributeSet;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RichTextView extends TextView {

	public RichTextView(Context context) {
		super(context);
		init(context, null);
	}

	public RichTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RichTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@Override
	public boolean isSuggestionsEnabled() {
		return false;
	}

	private void init(Context context, AttributeSet attrs) {
	}

	private String html;

	public void setHtml(String html) {
		this.html = html;
		Document doc = Jsoup.parse(html);
		Element body = doc.body();
		Elements children = body.children();
		int nCount = children.size();
		SpannableStringBuilder builder = new SpannableStringBuilder();
		for (int i = 0; i < nCount; i++) {
			Element element = children.get(i);
			String name = element.nodeName().toLowerCase();
			if ("ul".equals(name)) {
				Elements eles = element.children();
				int count = eles.size();
				for (int j = 0; j < count; j++) {
					Element ele = eles.get(j);
					String text = ele.text();
					int start = builder.length();
					if (start > 0) {
						builder.append("\n");
						// Moving start past the newline keeps the newline out of the span: "ab"
						// then "cd" gives "ab\ncd" with spans 0 to 1 and 3 to 4.
						start = builder.length();
					}
					builder.append(text);
					int end = builder.length();
					Object span = new BulletListSpan();
					// Empty text leaves end equal to start, giving a zero-length span there.
					if (end > start) {
						end--;
					} else {
						end = start;
					}
					builder.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			} else if ("p".equals(name)) {
				String text = element.text();
				int start = builder.length();
				if (start > 0) {
					builder.append("\n");
					start = builder.length();
				}
				builder.append(text);
				int end = builder.length();
				ParagraphStyle span = new PlainParagraphSpan();
				if (end > start) {
					end--;
				} else {
					end = start;
				}
				builder.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
			// Every child is removed, handled or not, so text inside any other top-level element,
			// such as a div, is not shown.
			element.remove();
		}
		String text = body.text();
		if (!TextUtils.isEmpty(text)) {
			int start = builder.length();
			if (start > 0) {
				builder.append("\n");
				start = builder.length();
			}
			builder.append(text);
			int end = builder.length();
			ParagraphStyle span = new PlainParagraphSpan();
			if (end > start) {
				end--;
			} else {
				end = start;
			}
			builder.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		setText(builder);
	}

	public String getHtml() {
		// Returns the string last passed to setHtml rather than markup rebuilt from the spans, and
		// null before the first call.
		return html;
	}

}// RichTextView end
