/*
 * Builds a bottom-sheet share dialog whose grid of platforms comes from setShareType, and routes a
 * tap through onItemClick and dispatchShare to one share path: the WeChat or QQ helpers,
 * activities for QQ and Weibo started with intent extras, the clipboard, a browser, or a
 * multi-image flow. Callers configure it with the chaining setters and then call a showShareDialog
 * variant. That call stores the link, title, description and icon in fields, which the click
 * handler reads later. The multi-image flow downloads imageUrls through ImageCacheDownloader
 * behind a cancellable loading dialog, reports progress as ShareEventListener codes and hands the
 * local paths to ShareLauncher.
 */
package com.ixvivel.libs.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ixvivel.dialog.DialogUtils;
import com.ixvivel.ec.view.LoadingDialog;
import com.ixvivel.libs.share.adapter.ShareAdapter;
import com.ixvivel.libs.share.adapter.ShareItem;
import com.ixvivel.libs.share.callback.ShareCallback;
import com.ixvivel.libs.share.callback.ShareCallbackManager;
import com.ixvivel.libs.share.qq.QQShareActivity;
import com.ixvivel.libs.share.sina.WBShareActivity;
import com.ixvivel.libs.share.util.ImageCacheDownloader;
import com.ixvivel.libs.share.util.ImageCacheDownloader.IconCallback;
import com.ixvivel.libs.share.util.ImageCacheDownloader.MultiImageCallback;
import com.ixvivel.libs.share.wechat.WeChatShareHelper;
import com.ixvivel.libs.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述:分享助手帮助类
 */
@SuppressLint("NewApi")
public abstract class ShareHelper implements AdapterView.OnItemClickListener {
    /**
     * The list order is the grid order. onItemClick indexes this list with the tapped position, so
     * the adapter and the click handler must keep seeing this same list instance. setShareType
     * clears it in place instead of replacing it.
     */
    protected List<ShareItem> shareItems = new ArrayList<ShareItem>(); //存放分享数据

    //上下文
    protected Activity activity;

    //分享标题
    protected String shareTitle;
    //分享文字描述
    protected String shareDescription;
    //分享链接
    protected String shareText;
    //图标
    protected String shareImageUrl;

    /**
     * A new dialog is built on every showShareDialog call, and this field keeps the latest one so
     * that onItemClick and the cancel button can dismiss it.
     */
    protected Dialog shareDialog;

    protected View dialogView;

    //多图分享使用数据
    protected List<String> imageUrls = new ArrayList<>();

    //监听器
    protected ShareEventListener eventListener;

    /**
     * The grid is bound to shareItems in showShareDialog. Its column count is reset there on each
     * call from the current item count.
     */
    protected GridView shareGrid;
    //点击的分享类型
    protected String shareType;
    /**
     * The adapter holds the shareItems reference, so notifyDataSetChanged is enough to show a new
     * platform list.
     */
    protected ShareAdapter shareAdapter;

    /**
     * Receives numeric status codes from the two multi-image download flows. The direct flow
     * reports through onDownDialogEvent, and the flow that starts with a prompt dialog reports
     * through onTipDownDialogEvent.
     */
    public interface ShareEventListener {
        /**
         * 对话框消息处理
         *
         * @param type 0表示开始下载图片 1表示下载完成 2表示下载失败。3下载中取消了请求
         */
        void onDownDialogEvent(int type);

        /**
         * 提示对话框消息处理
         *
         * @param type 1表示下载完成 2表示下载失败。3表示取消了下载或提示对话框
         */
        void onTipDownDialogEvent(int type);
    }

    /**
     * 分享到微信好友
     *
     * @param activity    上下文
     * @param shareFlag   0表示私聊好友,1表示微信朋友圈
     * @param text        链接内容
     * @param title       标题内容
     * @param description 描述内容
     * @param iconId      形象
     */
    public void wxShare(Activity activity, int shareFlag, String text, String title,
                        String description, String iconId) {
        // A new helper is created per share and holds only the given activity. shareFlag is passed
        // straight through: 0 targets a chat and 1 targets moments.
        WeChatShareHelper shareHelper = new WeChatShareHelper(activity);
        shareHelper.wechatShare(shareFlag, text, title, description, iconId);
    }

    /**
     * 分享到qq
     *
     * @param activity    上下文
     * @param shareFlag   0表示分享到qq,1表示分享到qq空间
     * @param text        链接内容
     * @param title       标题内容
     * @param description 描述内容
     * @param iconId      形象
     */
    public void QQShare(Activity activity, int shareFlag, String text, String title,
                        String description, String iconId) {
        // The toast is shown before the activity starts, so it appears even if QQShareActivity
        // fails to share.
        ToastUtil.showToastLong(activity, "正在启动QQ分享");
        Intent intent = new Intent(activity, QQShareActivity.class);
        intent.putExtra("shareFlag", shareFlag);// 0==分享到qq 1==分享到qq空间
        intent.putExtra("url", text);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        // The icon argument travels under the "imageUrl" key. QQShareActivity reads its data only
        // from these extras.
        intent.putExtra("imageUrl", iconId);
        activity.startActivity(intent);
    }


    /**
     * 描述:分享到新浪微博
     *
     * @param activity     当前activity
     * @param contentShare 分享的链接内容
     * @param iconId       分享的icon图标
     * @param titleShare   分享的标题
     * @param urlShare     分享的链接
     */
    protected void startWeiboShare(Activity activity, boolean hasText, boolean hasImage,
                                   String contentShare, String iconId, String titleShare, String urlShare) {
        Intent intent = new Intent(activity, WBShareActivity.class);
        intent.putExtra("hasText", hasText);
        intent.putExtra("hasImage", hasImage);
        intent.putExtra("contentShare", contentShare);
        intent.putExtra("imageShare", iconId);
        // Null title or link becomes an empty string, so WBShareActivity never reads null for
        // these two extras. contentShare and imageShare are passed unchanged.
        intent.putExtra("titleShare", titleShare == null ? "" : titleShare);
        intent.putExtra("urlShare", urlShare == null ? "" : urlShare);
        activity.startActivity(intent);
    }

    /**
     * 多图分享到微信，imageUrls必须有不等于空的数据
     *
     * @param activity      activity
     * @param title         分享标题
     * @param description   分享描述
     * @param linkUrl       分享的链接地址
     * @param imageUrls     多图分享时多图数据源
     * @param downDialogStr 下载图片前，提示对话框中的文字，为空时不提示直接下载
     */
    public void duotuWechatShare(Activity activity, String title, String description, String linkUrl, List<String> imageUrls,
                                 String downDialogStr) {
        // The arguments are copied into fields because the download callbacks and
        // showSaveImageDialog read them from the fields later, not from parameters.
        this.activity = activity;
        shareTitle = title;
        shareDescription = description;
        shareText = linkUrl;
        this.imageUrls = imageUrls;
        // An empty or null hint skips the confirmation dialog and downloads at once. Otherwise the
        // hint becomes the dialog text, and downloading waits for the user to press the download
        // button.
        if (TextUtils.isEmpty(downDialogStr)) {
            shareImagesToWechat();
        } else {
            showSaveImageDialog(downDialogStr);
        }
    }


    /**
     * 分享图片到微信
     */
    private void shareImagesToWechat() {
        WeChatShareHelper shareHelper = new WeChatShareHelper(activity);
        // The install check runs before any download here, so nothing is fetched when the client
        // is missing. The prompt path instead checks after downloading.
        boolean isInstall = shareHelper.isInstall();
        if (!isInstall) {
            ToastUtil.showToastShort(activity, "您未安装微信客户端，无法进行分享");
            return;
        }
        // A null or empty list stops the flow with a toast, before the loading dialog or any event
        // is raised.
        if (imageUrls == null || imageUrls.size() == 0) {
            ToastUtil.showToastShort(activity, "暂无分享图片");
            return;
        }

        shareType = "img_share";
        // cancelled is one field shared by every download this instance starts. It is cleared here
        // so that a cancel from an earlier run does not silence this one.
        cancelled = false;
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        loadingDialog.setLoadText("开始下载图片");
        // Cancelling sets the flag and reports code 3. The downloader is not stopped; its later
        // callbacks see the flag and return without touching the dismissed dialog.
        loadingDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = true;
                loadingDialog.dismiss();
                if (eventListener != null) {
                    eventListener.onDownDialogEvent(3);
                }
            }
        });
        if (eventListener != null) {
            // Code 0 is sent after the loading dialog is shown and before the download request is
            // made.
            eventListener.onDownDialogEvent(0);
        }
        ImageCacheDownloader.getInstance().downloadImage(activity, imageUrls, new MultiImageCallback() {
            @Override
            public void onError() {
                if (cancelled) {
                    return;
                }
                ToastUtil.showToastLong(activity, "下载图片失败");
                loadingDialog.setLoadText("图片下载失败");
                loadingDialog.dismiss();
                if (eventListener != null) {
                    eventListener.onDownDialogEvent(2);
                }

            }

            @Override
            public void onDownload(int position) {
                if (cancelled) {
                    return;
                }
                // Shows the callback position against the list size. For a position of 2 in a
                // five-URL list, the text reads (2/5).
                loadingDialog.setLoadText(String.format("正在下载图片(%d/%d)", position, imageUrls.size()));
            }

            @Override
            public void finish(ArrayList<String> localImagePaths) {
                if (cancelled) {
                    return;
                }
                loadingDialog.setLoadText("图片下载完成");
                loadingDialog.dismiss();
                // The share text joins title, description and link with single spaces. For
                // example, "Shoes", "50% off" and a link give "Shoes 50% off <link>".
                ShareLauncher.getInstance().wxShare(activity, localImagePaths, shareTitle + " " + shareDescription + " " + shareText);
                ToastUtil.showToastShort(activity, "正在启动微信");
                // The URL list is replaced after a successful share. A later dialog opened without
                // new images therefore hits the empty-list toast in this method.
                imageUrls = new ArrayList<>();
                if (eventListener != null) {
                    eventListener.onDownDialogEvent(1);
                }
            }
        });

    }


    /**
     * 提示用户保存图片到手机再去分享
     */
    private void showSaveImageDialog(String dialogMessage) {
        // Falls back to a fixed prompt when the message is empty. duotuWechatShare only calls this
        // method with a non-empty message.
        dialogMessage = TextUtils.isEmpty(dialogMessage) ? "下载商品图片到手机，去微信发朋友圈" : dialogMessage;
        DialogUtils.showDialog(activity, dialogMessage, "下载", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one click listener serves both dialog buttons, so the view id decides
                // between downloading and cancelling.
                if (v.getId() == R.id.dialog_prompt_btn_ok) {

                    shareType = "img_share";

                    // This path raises no start event (code 0). Only cancel (3), error (2) and
                    // success (1) reach onTipDownDialogEvent.
                    cancelled = false;
                    final LoadingDialog loadingDialog = new LoadingDialog(activity);
                    loadingDialog.show();
                    loadingDialog.setLoadText("开始下载图片");
                    loadingDialog.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelled = true;
                            loadingDialog.dismiss();
                            if (eventListener != null) {
                                eventListener.onTipDownDialogEvent(3);
                            }
                        }
                    });
                    ImageCacheDownloader.getInstance().downloadImage(activity, imageUrls, new MultiImageCallback() {
                        @Override
                        public void onError() {
                            if (cancelled) {
                                return;
                            }
                            ToastUtil.showToastLong(activity, "下载图片失败");
                            loadingDialog.setLoadText("图片下载失败");
                            loadingDialog.dismiss();
                            if (eventListener != null) {
                                eventListener.onTipDownDialogEvent(2);
                            }
                        }

                        @Override
                        public void onDownload(int position) {
                            if (cancelled) {
                                return;
                            }
                            loadingDialog.setLoadText(String.format("正在下载图片(%d/%d)", position, imageUrls.size()));
                        }

                        @Override
                        public void finish(ArrayList<String> localImagePaths) {
                            if (cancelled) {
                                return;
                            }
                            loadingDialog.setLoadText("图片下载完成");
                            loadingDialog.dismiss();
                            // The install check runs after the download. If the client is missing,
                            // the user is told the images are in the album and no event code is
                            // sent. This path also keeps imageUrls as they are.
                            WeChatShareHelper shareHelper = new WeChatShareHelper(activity);
                            boolean isInstall = shareHelper.isInstall();
                            if (isInstall) {
                                ShareLauncher.getInstance().wxShare(activity, localImagePaths, shareTitle + " " + shareDescription + " " + shareText);
                                ToastUtil.showToastShort(activity, "正在启动微信");
                                if (eventListener != null) {
                                    eventListener.onTipDownDialogEvent(1);
                                }
                            } else {
                                DialogUtils.showDialog(activity, "商品图片已保存到相册，请启动微信选择图片发送给好友");
                            }

                        }
                    });
                } else if (v.getId() == R.id.dialog_prompt_btn_cancel) {
                    if (eventListener != null) {
                        // Pressing the prompt's cancel button reports the same code 3 as
                        // cancelling the loading dialog.
                        eventListener.onTipDownDialogEvent(3);
                    }
                }
            }
        });
    }

    /**
     * 微博分享图文信息
     *
     * @param activity     上下文
     * @param contentShare 分享的文字内容
     * @param imageUrl     分享的图片url
     * @param titleShare   分享的标题
     * @param urlShare     分享时跳转的链接
     */
    public void sinaShareImg(final Activity activity, final String contentShare,
                             final String imageUrl, final String titleShare, final String urlShare) {
        ToastUtil.showToastLong(activity, "正在启动新浪动微博分享");
        List<String> urllist = new ArrayList<String>();
        // The single URL is wrapped in a list so that the multi-image downloader can be reused.
        // This callback ignores the cancelled flag.
        urllist.add(imageUrl);
        ImageCacheDownloader.getInstance().downloadImage(activity, urllist, new MultiImageCallback() {
            @Override
            public void onError() {
                ToastUtil.showToastShort(activity, "分享失败，图片下载出错");
            }

            @Override
            public void onDownload(int position) {
            }

            @Override
            public void finish(ArrayList<String> imgPaths) {
                // Takes the first local path and sends it with hasImage true, so WBShareActivity
                // receives a local file path instead of the original URL.
                startWeiboShare(activity, true, true, contentShare, imgPaths.get(0), titleShare, urlShare);
            }
        });
    }


    /**
     * 微博分享图文信息
     *
     * @param activity     上下文
     * @param contentShare 分享的文字内容
     * @param iconUrl      图片url
     * @param titleShare   分享的标题
     * @param urlShare     分享时跳转的链接
     */
    public void sinaShareWeb(final Activity activity, final String contentShare,
                             final String iconUrl, final String titleShare, final String urlShare) {
        ToastUtil.showToastLong(activity, "正在启动新浪动微博分享");
        // The web icon is fetched through downloadWebIcon and sent with hasImage false. This marks
        // the share as a link card rather than an image post.
        ImageCacheDownloader.getInstance().downloadWebIcon(activity, iconUrl, new IconCallback() {
            @Override
            public void error() {
                ToastUtil.showToastShort(activity, "分享失败，图片下载出错");
            }

            @Override
            public void finish(String icon) {
                startWeiboShare(activity, true, false, contentShare, icon, titleShare, urlShare);
            }
        });
    }

    /**
     * Set only by the loading dialog cancel buttons and cleared at the start of each download.
     * Every download callback checks it first.
     */
    boolean cancelled;

    protected final String extraText1 = "";
    protected final String extraText2 = "";
    protected final String extraText3 = "";
    protected final String extraText4 = "";
    protected final String extraText5 = "";
    protected final String extraText6 = "";
    protected final String extraText7 = "";
    protected final String extraText8 = "";
    protected final String extraText9 = "";
    protected final String extraText10 = "";
    protected final String extraText11 = "";

    /**
     * Shown as the toast after a link copy (flag 6). It is cleared after every item click and by
     * the cancel button, so it must be set again with toastText before each dialog.
     */
    public String toastMessage = "";
    /**
     * Passed by dispatchShare as the hint for flags 9 and 10. When it is empty or null, the
     * download starts without the prompt dialog.
     */
    protected String duotuHint;

    /**
     * 分享底部透明对话框
     *
     * @param activity  上下文
     * @param text      分享的url链接
     * @param title     分享的标题
     * @param secondStr 副标题（描述信息）
     * @param iconId    分享的icon素材
     */
    @SuppressLint("NewApi")
    public void showShareDialog(final Activity activity, String text, String title, String secondStr,
                                String iconId) {
        this.shareText = text;
        this.shareTitle = title;
        this.shareDescription = secondStr;
        this.shareImageUrl = iconId;

        // The callback is cleared first so that one from an earlier dialog is not reused. The
        // overloads that take a callback set it only after this call returns.
        ShareCallbackManager.getInstance().setShareCallBackListener(null);
        // A null list, for example from showShareDialogSell, becomes an empty one. dispatchShare
        // can then pass it on, and the multi-image flow shows its empty toast.
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        }
        this.activity = activity;

        shareDialog = null;
        if (shareDialog == null) {
            shareDialog = new Dialog(activity, R.style.DialogStyleFullBGChange);
            dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_share_selector_layout, null);

            shareDialog.setContentView(dialogView);
            shareDialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog

            Window window = shareDialog.getWindow();
            window.setWindowAnimations(R.style.anim_downup_style);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;

            // The grid's click listener is this object, so taps land in onItemClick with the
            // position in shareItems.
            shareGrid = (GridView) dialogView.findViewById(R.id.dialog_share_selector_gv_selector);

            shareAdapter = new ShareAdapter(activity, shareItems);
            shareGrid.setAdapter(shareAdapter);
            shareGrid.setOnItemClickListener(this);

            dialogView.findViewById(R.id.dialog_share_selector_btn_cancle).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling also clears toastMessage, so a copy toast set for this
                            // dialog does not carry over to the next one.
                            shareDialog.dismiss();
                            toastMessage = "";
                        }
                    }
            );
        }

        // Fewer than five platforms get one column each, which keeps them on a single row. For
        // example, 3 items give 3 columns, while 7 items give 5 columns over two rows.
        if (shareItems.size() < 5) {
            shareGrid.setNumColumns(shareItems.size());
            //重新设置shareGrid 宽度
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            shareGrid.setLayoutParams(linearParams);
            shareGrid.setSelection(shareItems.size());
        } else {
            //重新设置shareGrid 宽度
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            shareGrid.setLayoutParams(linearParams);
            shareGrid.setNumColumns(5);
        }
        shareAdapter.notifyDataSetChanged();
        if (shareItems.size() == 0) {//暂无分享平台
            ToastUtil.showToastShort(activity, "暂无分享平台");
        } else {
            // shareType is reset to null before showing, so getClickShareType stays null until a
            // platform is tapped. With no items the dialog is never shown.
            shareType = null;
            shareDialog.show();

        }


    }

    /**
     * 分享底部透明对话框，并设置分享回调
     */
    public void showShareDialog(Activity activity, String text, String title, String secondStr,
                                String iconId, ShareCallback callback) {
        showShareDialog(activity, text, title, secondStr, iconId);
        // The order matters: showShareDialog clears the callback, so it must be set after that
        // call.
        ShareCallbackManager.getInstance().setShareCallBackListener(callback);
    }

    /**
     * 分享底部透明对话框，带多图分享数据
     */
    public void showShareDialogSell(Activity activity, String text, String title, String secondStr,
                                    String iconId, List<String> imageUrls) {
        // imageUrls must be set before showShareDialog, which keeps a non-null list and hands it
        // to dispatchShare when the item is clicked.
        this.imageUrls = imageUrls;
        showShareDialog(activity, text, title, secondStr, iconId);
    }

    /**
     * 分享底部透明对话框，带多图分享数据，并设置分享回调
     */
    public void showShareDialogSell(Activity activity, String text, String title, String secondStr,
                                    String iconId, List<String> imageUrls, ShareCallback callback) {
        this.imageUrls = imageUrls;
        showShareDialog(activity, text, title, secondStr, iconId);
        ShareCallbackManager.getInstance().setShareCallBackListener(callback);
    }

    /**
     * 分享方法统一回调
     *
     * @param shareFlag 分享的平台标识
     */
    protected void dispatchShare(int shareFlag, final Activity activity, final String text, final String title,
                                 final String secondStr, String iconId, List<String> imgUrlList) {
        // The flag comes from the ShareItem that setShareType built, so each number here matches
        // the token of the same number in setShareType.
        switch (shareFlag) {
            // 分享到微信
            case 1:
                wxShare(activity, 0, text, title, secondStr, iconId);
                break;
            // 分享到微信朋友圈
            case 2:
                wxShare(activity, 1, text, title, secondStr, iconId);
                break;
            // 分享到QQ 好友
            case 3:
                QQShare(activity, 0, text, title, secondStr, iconId);
                break;
            // 分享到qq空间
            case 4:
                QQShare(activity, 1, text, title, secondStr, iconId);
                break;
            //分享到微博
            case 5:
                // Arguments are reordered for Weibo: the description becomes the post text, the
                // title becomes the title and the link becomes the jump URL.
                sinaShareWeb(activity, secondStr, iconId, title, text);
                break;
            //复制链接到剪贴板
            case 6:
                ClipboardManager cmb = (ClipboardManager) activity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // The link is trimmed before copying, and text must not be null here. The toast
                // uses toastMessage, which onItemClick clears only after this returns.
                cmb.setText(text.trim());
                ToastUtil.showToastShort(activity, toastMessage);
                break;
            //在此不做事情
            case 7:
                break;
            //用浏览器打开链接
            case 8:
                ShareLauncher.getInstance().BrowserShare(activity, text);
                break;
            //分享到微信, 直接调用微信接口，多图分享
            case 9:
            case 10:
                // Both multi-image flags go through the same flow with the stored hint, so they
                // differ only in the grid label and type string.
                duotuWechatShare(activity, title, secondStr, text, imgUrlList, duotuHint);
                break;

            case 11:
                //分享文字到微信
                ShareLauncher.getInstance().wxFirendsShare(activity, title + "\n 👇点击查看详情👇 \n" + text);
                break;

            default:
                break;
        }
    }


    /**
     * 获取点击分享的类型
     */
    public String getClickShareType() {
        // Returns the type string of the last tapped item, or "img_share" once a multi-image
        // download starts. It is null between opening the dialog and a tap.
        return shareType;
    }

    /**
     * Overrides the recorded type. The next showShareDialog call or item click replaces it again.
     */
    public void setClickShareType(String webType) {
        this.shareType = webType;
    }

    //分享平台类型
    public static final String WECHAT = "wechat";
    /**
     * Each type string is stored in its ShareItem and copied into shareType when the item is
     * tapped, which is how callers learn which platform was chosen.
     */
    public static final String WECHAT_FRIENDS = "wechat_moments";
    public static final String QQ = "qq";
    public static final String QZONE = "qqzone";
    public static final String WEIBO = "weibo";
    public static final String COPY = "btn_link";
    //扩展的分享平台类型
    public static final String HELP_WECHAT = "help_wechat";
    public static final String BROWSER_SHARE = "browser_share";
    /**
     * This value equals the literal that both multi-image download flows write into shareType when
     * they start.
     */
    public static final String IMG_SHARE = "img_share";
    public static final String SINGLE_IMG_SHARE = "single_img_share";

    /**
     * 传入你需要添加的分享平台，支持多个分享平台，平台间用:隔开，
     * 支持的平台标识有"1"到"11"以及"wechat"、"wechat_friend"、"copy_link"、"wechat_images"
     *
     * @param webStr eg："1:2:3"
     */
    public ShareHelper setShareType(String webStr) {
        // The list is cleared in place, so each call replaces the previous platforms. Tokens
        // repeated in the input add duplicate grid items.
        shareItems.clear();
        // Tokens are split on ":". For example, "1:copy_link:9" yields WeChat, copy link and
        // multi-image in that order. Unknown tokens are skipped without error.
        String[] webs = webStr.split(":");
        if (null != webs) {
            for (String strWeb : webs) {
                switch (strWeb) {
                    case "wechat":
                    case "1":
                        shareItems.add(new ShareItem(1, "微信", R.drawable.ic_wechat,
                                WECHAT));
                        break;
                    case "wechat_friend":
                    case "2":
                        shareItems.add(new ShareItem(2, "朋友圈", R.drawable.ic_wxcircle,
                                WECHAT_FRIENDS));
                        break;
                    case "3":
                        shareItems.add(new ShareItem(3, "QQ", R.drawable.ic_qq,
                                QQ));
                        break;
                    case "4":
                        shareItems.add(new ShareItem(4, "QQ空间", R.drawable.ic_qqzone,
                                QZONE));
                        break;
                    case "5":
                        shareItems.add(new ShareItem(5, "微博", R.drawable.ic_sina,
                                WEIBO));
                        break;
                    case "copy_link":
                    case "6":
                        shareItems.add(new ShareItem(6, "复制链接", R.drawable.ic_copy,
                                COPY));
                        break;
                    case "7":
                        shareItems.add(new ShareItem(7, "微信", R.drawable.ic_wechat,
                                HELP_WECHAT));
                        break;
                    case "8":
                        shareItems.add(new ShareItem(8, "浏览器", R.drawable.ic_browser,
                                BROWSER_SHARE));
                        break;
                    case "9":
                    case "wechat_images":
                        shareItems.add(new ShareItem(9, "多图分享", R.drawable.ic_img_share,
                                IMG_SHARE));
                        break;
                    case "10":
                        shareItems.add(new ShareItem(10, "朋友圈多图", R.drawable.ic_wxcircle,
                                SINGLE_IMG_SHARE));
                        break;
                    case "11":
                        // Flag 11 uses a literal type string that does not match any of the
                        // constants above.
                        shareItems.add(new ShareItem(11, "微信文字", R.drawable.ic_wechat,
                                "weixin"));
                        break;
                    default:
                        break;
                }
            }

        }
        return this;
    }


    /**
     * 使用默认分享平台
     */
    public ShareHelper setDefaultShareType() {
        // Selects WeChat, moments, QQ, QQ zone and Weibo, which gives five items, so
        // showShareDialog lays them out in exactly one row of five columns.
        return setShareType("1:2:3:4:5");
    }

    /**
     * 设置多图分享下载图片前的提示语，为空时不提示直接下载
     */
    public ShareHelper setDuotuHint(String hint) {
        this.duotuHint = hint;
        return this;
    }

    /**
     * 设置多图分享下载过程的回调
     */
    public ShareHelper setDuotuShreEvent(ShareEventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    /**
     * 设置分享对话框点击之后吐司提示
     *
     * @param text 分享对话框点击
     */
    public ShareHelper toastText(String text) {
        this.toastMessage = text;
        return this;
    }

    /**
     * 点击分享平台的回调
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The type is recorded before dispatch so that callbacks fired during the share already
        // see it. The dialog is dismissed first because some paths start another activity.
        shareType = shareItems.get(position).type;
        if (shareDialog != null) shareDialog.dismiss();
        // Every platform reads the content stored by the last showShareDialog call, not values
        // taken from the clicked view.
        dispatchShare(shareItems.get(position).flag, activity, shareText, shareTitle,
                shareDescription, shareImageUrl, imageUrls);
        // Cleared after dispatch, because the copy-link case reads toastMessage during
        // dispatchShare.
        toastMessage = "";
    }

    /**
     * @param bitmap
     * @param f
     * @return true 写入文件成功
     */
    public boolean saveBitmap(Bitmap bitmap, File f) {
        // A null bitmap returns false before any file is created or opened.
        if (bitmap == null) {
            return false;
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            // Writes JPEG at quality 100. The boolean returned by compress is not checked, so true
            // means only that no exception was thrown.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (bitmap != null) {
                // The bitmap is recycled on every exit, including failure, so callers must not
                // draw or reuse it after this call.
                bitmap.recycle();
            }
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
