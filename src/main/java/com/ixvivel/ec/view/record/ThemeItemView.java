/*
 * A selectable filter tile that inflates view_theme_item and shows the VideoFilter's name. As an
 * Observer, it receives the chosen filter name from the Observable it is registered with and shows
 * or hides its selection mark to match.
 */
package com.ixvivel.ec.view.record;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.ec.R;
import com.ixvivel.ec.model.upload.VideoFilter;
import com.yixia.camera.util.StringUtils;

import java.util.Observable;
import java.util.Observer;

public class ThemeItemView extends RelativeLayout implements Observer {

    private BitmapImageView icon;
    private ImageView selectedMark;
    private TextView title;
    private VideoFilter theme;




    public ThemeItemView(Context context, VideoFilter theme) {
        super(context);
        this.theme = theme;
        LayoutInflater.from(context).inflate(R.layout.view_theme_item, this);

        icon = (BitmapImageView) findViewById(R.id.icon);
        selectedMark = (ImageView) findViewById(R.id.selected);
        title = (TextView) findViewById(R.id.title);
        title.setText(this.theme.getFilterName());

        /**
         * 设置标记图片
         */
        selectedMark.setImageResource(R.drawable.ic_record_theme_selected);

        // Before any update, the mark shows only for a filter whose name is null or empty.
        if (TextUtils.isEmpty(this.theme.getFilterName())) {
            selectedMark.setVisibility(VISIBLE);
        } else {
            selectedMark.setVisibility(GONE);
        }

    }

    public BitmapImageView getIcon() {
        return icon;
    }

    public VideoFilter getTheme() {
        return theme;
    }

    /**
     * Only the field is replaced; the title and mark keep the old filter's state until the next
     * update.
     */
    public void setTheme(VideoFilter theme) {
        this.theme = theme;
    }

    @Override
    public void update(Observable observable, Object data) {

        try {
            if (data != null && theme != null) {

                // data must be a String; anything else throws ClassCastException, which the catch
                // below logs, and the mark is left unchanged. The mark shows only when
                // StringUtils.equals matches the names, so every other tile hides its mark.
                String filterName = (String) data;

                // 为空
                if (filterName == null) {
                    selectedMark.setVisibility(GONE);

                } else if (!StringUtils.equals(theme.getFilterName(), filterName)) {
                    selectedMark.setVisibility(GONE);
                } else {
                    selectedMark.setVisibility(VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
