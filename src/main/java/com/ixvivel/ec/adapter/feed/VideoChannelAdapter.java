/*
 * Binds each ImageItem of a video channel list to an adapter_video_channel row through
 * BaseListAdapter's convert callback. The cover URL goes to a SimpleDraweeView via the injected
 * ImageDisplay, the name goes to the title, and a tap on the touch view opens the channel's video
 * list. The constructor passes null as the base class's data.
 */
package com.ixvivel.ec.adapter.feed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.ec.R;
import com.ixvivel.ec.adapter.BaseListAdapter;
import com.ixvivel.ec.model.data.ImageItem;
import com.ixvivel.ec.support.ViewHolder;
import com.ixvivel.ec.ui.PageNavigator;
import com.ixvivel.jkyimage.display.ImageDisplay;

public class VideoChannelAdapter extends BaseListAdapter<ImageItem> {
    private ImageDisplay imageLoader;

    public VideoChannelAdapter(Context context, ImageDisplay imageLoader) {
        super(context, null, R.layout.adapter_video_channel);
        this.imageLoader = imageLoader;
    }

    @Override
    public void convert(ViewHolder helper, final ImageItem item, int position) {
        imageLoader.displayDefault((SimpleDraweeView) helper.getView(R.id.adapter_video_channel_image), item.getImg_url());
        helper.setText(R.id.adapter_video_channel_title, item.getName());
        helper.click(R.id.adapter_video_channel_touchview, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context held by the base class is cast to Activity, so the adapter must be
                // built with an Activity context.
                PageNavigator.toVideoList((Activity) context,item);
            }
        });
    }
}
