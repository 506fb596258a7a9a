/*
 * Shows up to three image thumbnails for a list of uploaded images. Each constructor inflates a
 * layout into this view. bindImages hides the view for a null or empty list; otherwise it clears
 * the container and builds one SimpleDraweeView per image, preferring the image's local file path
 * over its network URL.
 */
package cn.beldevan.nilai.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.UploadImage;

import com.zenteno.core.display.SystemInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class PersonalEditImageLayout extends LinearLayout {

	public PersonalEditImageLayout(Context context) {
		super(context);
		initView(context);
	}

	public PersonalEditImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PersonalEditImageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PersonalEditImageLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	/**
	 * Set by initView in every constructor, so bindImages can rely on it being non-null.
	 */
	private LinearLayout imageContainer;

	private void initView(Context context) {
		// inflate with a root attaches the layout to this view and returns that root, so
		// imageContainer is this layout itself and removeAllViews in bindImages also removes the
		// inflated children.
		imageContainer = (LinearLayout) inflate(context, R.layout.layout_personal_edit_image, this);
	}

	public void bindImages(List<UploadImage> images) {
		if (images == null || images.size() <= 0) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			imageContainer.removeAllViews();

			// Caps the thumbnails at three: a list of 5 images shows only the first 3, while a
			// list of 2 shows both.
			int imageCount = images.size() > 3 ? 3 : images.size();
			for (int i = 0; i < imageCount; i++) {
				UploadImage uploadImage = images.get(i);
				SimpleDraweeView imageView = new SimpleDraweeView(getContext());
				imageView.getHierarchy().setPlaceholderImage(R.drawable.shape_placeholder_image_big);
				// Matching min and max values pin each thumbnail at 40 dp wide by 30 dp high, with
				// a 10 dp left margin set below spacing it from the previous view.
				imageView.setMaxHeight(SystemInfo.dp2px(30.0F));
				imageView.setMinimumHeight(SystemInfo.dp2px(30.0F));
				imageView.setMaxWidth(SystemInfo.dp2px(40.0F));
				imageView.setMinimumWidth(SystemInfo.dp2px(40.0F));

				LinearLayout.LayoutParams layoutParams = new LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(SystemInfo.dp2px(10.0F), 0, 0, 0);

				imageView.setLayoutParams(layoutParams);

				if (!TextUtils.isEmpty(uploadImage.localPath)) {
					imageView.setImageURI("file:///" + uploadImage.localPath);
				} else {
					imageView.setImageURI(uploadImage.netUrl);
				}

				imageContainer.addView(imageView);
			}
		}
	}

}
