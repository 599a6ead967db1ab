/*
 * Fills adapter_video rows for a list of VideoDetail entries through BaseListAdapter's convert
 * callback. Cover, counts, title and a combined tag/duration label are bound per row, and empty
 * fields hide their views. A tap sends "ad" entries to a web page and every other entry to the
 * video detail screen. The channel given to the constructor replaces each video's own class id in
 * that call whenever it is not null.
 */
package com.ixvivel.ec.adapter.feed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.ec.R;
import com.ixvivel.ec.adapter.BaseListAdapter;
import com.ixvivel.ec.model.data.VideoDetail;
import com.ixvivel.ec.support.ViewHolder;
import com.ixvivel.ec.ui.PageNavigator;
import com.ixvivel.jkyimage.display.ImageDisplay;

import java.text.DecimalFormat;
import java.util.Locale;

public class VideoItemAdapter extends BaseListAdapter<VideoDetail> {
    private ImageDisplay imageLoader;
    /**
     * Fixed for the adapter's lifetime; null means each video's own class id is used.
     */
    private String channel = null;

    public VideoItemAdapter(Context context, ImageDisplay imageLoader, String validChannel) {
        super(context, null, R.layout.adapter_video);
        this.imageLoader = imageLoader;
        this.channel = validChannel;
    }

    /**
     * Turns seconds into minutes′seconds″ with at least two digits each, e.g. 125 gives 2 and 5,
     * so "02′05″". 6000 gives "100′00″", since the pattern sets a minimum width and not a maximum.
     * Zero and negative values give "00′00″".
     */
    private String formatDuration(int duration){
        if(duration <= 0){
            return "00′00″";
        }
        int minutes = duration / 60;
        int seconds = duration % 60;
        DecimalFormat decimalFormat = new DecimalFormat("00");
        return String.format(Locale.getDefault(), "%s′%s″",decimalFormat.format(minutes),decimalFormat.format(seconds));
    }

    @Override
    public void convert(ViewHolder helper, final VideoDetail video, int position) {
        imageLoader.displayDefault((SimpleDraweeView) helper.getView(R.id.adapter_video_image), video.getVideo_cover());
        TextView tv_readnum = ((TextView) helper.getView(R.id.adapter_video_play_num));
        if(TextUtils.isEmpty(video.getRead_num())){
            // INVISIBLE keeps the read count's space in the layout, while the share count below
            // uses GONE and collapses.
            tv_readnum.setVisibility(View.INVISIBLE);
        }else{
            tv_readnum.setVisibility(View.VISIBLE);
            tv_readnum.setText(video.getRead_num());
        }
        TextView tv_sharenum = ((TextView) helper.getView(R.id.adapter_video_share_num));
        if(TextUtils.isEmpty(video.getShare_num())){
            tv_sharenum.setVisibility(View.GONE);
        }else{
            tv_sharenum.setVisibility(View.VISIBLE);
            tv_sharenum.setText(video.getShare_num());
        }
        TextView tv_channel_and_time = ((TextView) helper.getView(R.id.adapter_video_channel_and_time));
        final String content;
        // Chooses the label from what is present, e.g. tag "News" with 90 seconds gives
        // "News/01′30″", the tag alone gives "News", and 90 seconds alone gives "01′30″". A
        // negative duration counts as present and formats to "00′00″".
        if(!TextUtils.isEmpty(video.getTag()) && video.getVideo_duration() != 0){
            content = String.format("%s/%s", video.getTag(), formatDuration(video.getVideo_duration()));
        }else if(!TextUtils.isEmpty(video.getTag())){
            content = video.getTag();
        }else if(video.getVideo_duration() != 0){
            content = formatDuration(video.getVideo_duration());
        }else{
            content = "";
        }
        tv_channel_and_time.setText(content);
        TextView tv_title = ((TextView) helper.getView(R.id.adapter_video_title));
        if (TextUtils.isEmpty(video.getTitle())) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(video.getTitle());
        }
        helper.click(R.id.adapter_video_touchview, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact type "ad" opens the entry's web URL in the in-app browser; any
                // other or null type goes to the detail screen.
                if ("ad".equals(video.getType())) {
                    PageNavigator.toAppWebActivity((Activity) context, video.getWeb_url(), null);
                } else {
                    PageNavigator.toVideoDetail((Activity) context, video.getId(), video.getTitle(), channel == null ? video.getClass_id() : channel, video.getVideo_url(), video.getVideo_cover(), video.getWeb_url(), video.getVideo_duration(), video.getTag(), video.getResolution());
                }
            }
        });
    }
}
