/*
 * Renders pushed messages in a list, using one of five row layouts chosen by each message's type
 * string: "image-text", "text", "image", "friend", and everything else. getItemViewType and
 * getView test the same strings in the same order. The list recycles a view only for a row with
 * the same type number, so each reused MessageHolder matches its layout. Image widths are fixed
 * fractions of the screen width, worked out once in the constructor. Links in "text" messages are
 * rewired to open in the app's web page, and timestamp strings are read as seconds.
 */
package com.ixvivel.ec.adapter.message;

import android.app.Activity;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.ec.R;
import com.ixvivel.ec.model.PushMessage;
import com.ixvivel.ec.filter.ImageFilterConfig;
import com.ixvivel.ec.ui.PageNavigator;
import com.ixvivel.jkyimage.display.ImageDisplay;
import com.ixvivel.libs.util.ImageBigDialog;
import com.ixvivel.libs.util.InputUtils;
import com.ixvivel.libs.util.LogUtil;
import com.ixvivel.libs.util.ScreenUtils;
import com.ixvivel.libs.util.TimeUtil;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private Activity activity;

    /**
     * Held by reference and not copied, so the caller's changes appear after setData.
     */
    private List<PushMessage> items;

    private ImageDisplay imageLoader;
    private LayoutInflater inflater;

    /**
     * Width buckets for "image" messages at 20%, 33% and 40% of screen width, e.g. on a 1080px
     * screen: 216, 356 and 432 pixels.
     */
    private int imageSizeSmall;
    private int imageSizeMedium;
    private int imageSizeLarge;

    public MessageAdapter(Activity activity, List<PushMessage> items, ImageDisplay imageDisplay) {
        this.items = items;
        imageLoader = imageDisplay;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);

        float screenWidth = ((ScreenUtils.getInstance(activity)).screenWidth);
        imageSizeSmall = (int) (0.2f * screenWidth);
        imageSizeMedium = (int) (0.33f * screenWidth);
        imageSizeLarge = (int) (0.4f * screenWidth);
    }

    /**
     * Replaces the platform URLSpan so that a tap opens the URL through PageNavigator instead of
     * an outside app, drawn in a fixed opaque colour with no underline.
     */
    private class UrlSpan extends ClickableSpan {

        private String url;

        UrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            PageNavigator.toAppWebActivity(activity, url, "");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xFF18307A);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Does nothing unless the TextView holds Spannable text. It copies the text, strips all of its
     * spans and puts back one UrlSpan at each former link's range. Any other HTML styling, such as
     * bold, is lost as a result.
     */
    private void replaceLinks(TextView textView) {
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] oldspans = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            ssb.clearSpans();
            for (URLSpan urlSpan : oldspans) {
                // Start and end come from the original text, because the builder's spans were
                // already cleared.
                ssb.setSpan(new UrlSpan(urlSpan.getURL()), sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(ssb);
        }
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Numbers 0 to 4 must stay below getViewTypeCount's 5 and match the layout getView inflates
     * for the same string, or a recycled view would reach a row with the wrong holder fields.
     */
    @Override
    public int getItemViewType(int position) {
        String type = items.get(position).getType();
        if ("image-text".equals(type)) {
            return 0;
        } else if ("text".equals(type)) {
            return 1;
        } else if ("image".equals(type)) {
            return 2;
        } else if ("friend".equals(type)) {
            return 3;
        } else {
            return 4;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageHolder holder = null;
        // The type is read again on every call, and it picks both the layout for a new view and
        // the branch that fills it.
        String type = items.get(position).getType();
        if (convertView == null) {
            if ("image-text".equals(type)) {
                convertView = inflater.inflate(R.layout.adapter_message_type1_layout, null);
            } else if ("text".equals(type)) {
                convertView = inflater.inflate(R.layout.adapter_message_type2_layout, null);
            } else if ("image".equals(type)) {
                convertView = inflater.inflate(R.layout.adapter_message_type3_layout, null);
            } else if ("friend".equals(type)) {
                convertView = inflater.inflate(R.layout.adapter_message_type4_layout, null);
            } else {
                // "message" and any type not listed, as getItemViewType maps them.
                convertView = inflater.inflate(R.layout.adapter_message_type5_layout, null);
            }
            // The holder looks up every id in every layout; ids missing from a given layout give
            // null fields, so each branch below must touch only views its layout contains.
            holder = new MessageHolder(convertView, type);
            convertView.setTag(holder);
        } else {
            holder = (MessageHolder) convertView.getTag();
        }


        if ("image".equals(type)) {
            if (!TextUtils.isEmpty(items.get(position).getFromLogo())) {
                // With no logo the avatar is cleared, so a recycled row does not keep the previous
                // sender's picture.
                imageLoader.displayRound(holder.headImage, items.get(position).getFromLogo(), 10);
            } else {
                holder.headImage.setImageURI((Uri) null);
            }

            // Resizing needs both dimensions; if either is missing, the view keeps whatever layout
            // params it had before, including those left by a recycled row.
            if (!TextUtils.isEmpty(items.get(position).getImageHeight()) && !TextUtils.isEmpty(items.get(position).getImageWidth())) {
                int imgHeight = InputUtils.string2int(items.get(position).getImageHeight());
                int imgWidth = InputUtils.string2int(items.get(position).getImageWidth());
                adjustImageSize(holder.image, imgWidth, imgHeight);
            }

            if (!TextUtils.isEmpty(items.get(position).getSendTime())) {
                // sendTime holds seconds; multiplying by 1000 gives the milliseconds that TimeUtil
                // takes, e.g. 1600000000 becomes 1600000000000.
                holder.sendTime.setText(TimeUtil.getDescriptionOrFormatTimeFromTimestamp(InputUtils.string2long(items.get(position).getSendTime()) * 1000));
                holder.sendTime.setVisibility(View.VISIBLE);
            } else {
                holder.sendTime.setVisibility(View.GONE);
            }

            imageLoader.displayRound(holder.image, items.get(position).getImageUrl(), 14);
            // Tapping the thumbnail opens ImageBigDialog with the image URL and a path made by
            // appending that URL to ImageFilterConfig.storageDir.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ImageBigDialog(activity, items.get(position).getImageUrl(), ImageFilterConfig.storageDir + items.get(position).getImageUrl(), null);
                }
            });
        } else if ("image-text".equals(type)) {
            holder.title.setText(items.get(position).getTitle());
            holder.linkName.setText(items.get(position).getLinkName());
            // time shows only month and day, while sendTime gets TimeUtil's descriptive form.
            holder.time.setText(TimeUtil.getFormatTimeFromTimestamp(InputUtils.string2long(items.get(position).getTime()) * 1000, "MM-dd"));
            // The aspect ratio is width over height, so a 360px-wide image is drawn 200px tall.
            holder.image.setAspectRatio(1.8f);
            imageLoader.display(holder.image, items.get(position).getImageUrl());

            if(TextUtils.isEmpty(items.get(position).getContent())){
                holder.content.setVisibility(View.GONE);
            }else{
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(items.get(position).getContent() + "");
            }

            if (!TextUtils.isEmpty(items.get(position).getSendTime())) {
                holder.sendTime.setText(TimeUtil.getDescriptionOrFormatTimeFromTimestamp(InputUtils.string2long(items.get(position).getSendTime()) * 1000));
                holder.sendTime.setVisibility(View.VISIBLE);
            } else {
                holder.sendTime.setVisibility(View.GONE);
            }

            // The listener is set again on each bind, so a recycled row opens the link for its
            // current position.
            holder.linkName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageNavigator.toAppWebActivity(activity, items.get(position).getLink(), "");
                }
            });
        } else if ("text".equals(type)) {
            // Appending "" means null content becomes the text "null" rather than a null passed to
            // Html.fromHtml.
            String message = items.get(position).getContent() + "";
            if (!TextUtils.isEmpty(items.get(position).getSendTime())) {
                holder.sendTime.setText(TimeUtil.getDescriptionOrFormatTimeFromTimestamp(InputUtils.string2long(items.get(position).getSendTime()) * 1000));
                holder.sendTime.setVisibility(View.VISIBLE);
            } else {
                holder.sendTime.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(items.get(position).getFromLogo())) {
                imageLoader.displayRound(holder.headImage, items.get(position).getFromLogo(), 10);
            } else {
                holder.headImage.setImageURI((Uri) null);
            }
            holder.content.setText(Html.fromHtml(message));
            // Setting LinkMovementMethod makes the TextView hold Spannable text, which
            // replaceLinks needs, and sends taps on the text to its clickable spans.
            holder.content.setMovementMethod(LinkMovementMethod.getInstance());
            // Has to run after the HTML has been set, since it rewrites the spans that
            // Html.fromHtml produced.
            replaceLinks(holder.content);
        } else if ("friend".equals(type)) {
            holder.title.setText(items.get(position).getTitle());
            holder.nickName.setText(items.get(position).getNickname());
            holder.content.setText(items.get(position).getContent());
            holder.time.setText(TimeUtil.getFormatTimeFromTimestamp(InputUtils.string2long(items.get(position).getTime()) * 1000, "MM-dd"));
            // A circular avatar with a one-unit border in the color_line resource colour.
            imageLoader.displayCircle(holder.image, items.get(position).getImageUrl(), activity.getResources().getColor(R.color.color_line), 1);
            holder.linkName.setText(items.get(position).getLinkName());

            if (!TextUtils.isEmpty(items.get(position).getSendTime())) {
                holder.sendTime.setText(TimeUtil.getDescriptionOrFormatTimeFromTimestamp(InputUtils.string2long(items.get(position).getSendTime()) * 1000));
                holder.sendTime.setVisibility(View.VISIBLE);
            } else {
                holder.sendTime.setVisibility(View.GONE);
            }

            holder.linkName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageNavigator.toAppWebActivity(activity, items.get(position).getLink(), "");
                }
            });
        } else {
            holder.title.setText(items.get(position).getTitle());
            // Adding "" turns the parsed HTML into a plain String, so markup and links are dropped
            // in this row.
            // A message without content shows an empty line.
            holder.content.setText(Html.fromHtml(TextUtils.isEmpty(items.get(position).getContent()) ? "" : items.get(position).getContent()) + "");
            holder.time.setText(TimeUtil.getFormatTimeFromTimestamp(InputUtils.string2long(items.get(position).getTime()) * 1000, "MM-dd"));
            holder.linkName.setText(items.get(position).getLinkName());
            if(!TextUtils.isEmpty(items.get(position).getSendTime())){
                holder.sendTime.setText(TimeUtil.getDescriptionOrFormatTimeFromTimestamp(InputUtils.string2long(items.get(position).getSendTime())*1000));
                holder.sendTime.setVisibility(View.VISIBLE);
            }else{
                holder.sendTime.setVisibility(View.GONE);
            }
            holder.linkName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageNavigator.toAppWebActivity(activity, items.get(position).getLink(), "");
                }
            });
        }

        return convertView;
    }

    /**
     * Holds every view any of the five layouts may contain; ids that a layout lacks are left null.
     */
    public class MessageHolder {
        private TextView sendTime;
        private TextView title;
        private SimpleDraweeView headImage;
        private SimpleDraweeView image;
        private TextView content;
        private TextView linkName;
        private TextView time;
        private TextView nickName;

        public MessageHolder(View view, String type) {
            sendTime = (TextView) view.findViewById(R.id.adapter_message_tv_send_time);
            title = (TextView) view.findViewById(R.id.adapter_message_tv_title);
            image = (SimpleDraweeView) view.findViewById(R.id.adapter_message_sdv_image);
            content = (TextView) view.findViewById(R.id.adapter_message_tv_content);
            time = (TextView) view.findViewById(R.id.adapter_message_tv_time);
            linkName = (TextView) view.findViewById(R.id.adapter_message_tv_link_name);
            nickName = (TextView) view.findViewById(R.id.adapter_message_tv_nick_name);
            headImage = (SimpleDraweeView) view.findViewById(R.id.adapter_message_sdv_head_image);
        }
    }

    /**
     * The width comes from the size bucket, and the height keeps the source ratio, e.g. with a
     * 1080px screen, 300x600 gives 216x432 and 800x400 gives 432x216. Multiplying by 1.0f first
     * makes the division use floats, so the ratio is not cut to an integer before scaling.
     */
    private void adjustImageSize(SimpleDraweeView image, int imgWidth, int imgHeight) {
        FrameLayout.LayoutParams layoutParams = null;
        LogUtil.i("imgWidth " + imgWidth);
        LogUtil.i("imgHeight " + imgHeight);
        if (imgHeight > imgWidth) {
            // 高度大于宽度
            layoutParams = new FrameLayout.LayoutParams(imageSizeSmall, (int) (1.0f * imageSizeSmall * imgHeight / imgWidth));
        } else if (imgHeight < imgWidth) {
            layoutParams = new FrameLayout.LayoutParams(imageSizeLarge, (int) (1.0f * imageSizeLarge * imgHeight / imgWidth));
        } else {
            // 高度等于宽度
            layoutParams = new FrameLayout.LayoutParams(imageSizeMedium, imageSizeMedium);
        }
        // The params are FrameLayout ones, so the image's parent in the "image" layout is expected
        // to be a FrameLayout.
        image.setLayoutParams(layoutParams);
    }

    /**
     * Only redraws the list; the caller changes the shared list first, then calls this.
     */
    public void setData() {
        notifyDataSetChanged();
    }
}
