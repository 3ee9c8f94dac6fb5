/*
 * Renders an HTML string into a TextView, caching its images on disk. The constructor creates the
 * TextView, registers a download listener and makes sure the cache directory exists. Each render
 * goes through imageGetter, which loads a cached image file or starts a download and shows nothing
 * for that image yet. When a download completes, the listener renders the same HTML again so that
 * the now-cached file is picked up. getImgStr is separate: it only pulls src values out of img
 * tags with regular expressions.
 */
package com.bridalio.wkt.testhtml;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DisplayHtmlUtils {
    private DownLoadUtils downLoadUtils;
    private Context mContext;
    private TextView tv_img;
    private String url;
    private String path = "";

    public DisplayHtmlUtils(Context c, String url) {
        this.mContext = c;
        tv_img = new TextView(mContext);
        this.url = url;
        downLoadUtils = new DownLoadUtils();
        downLoadUtils.setOnDownloadListener(onDownloadListener);
        // The cache directory must exist before downloads write into it; mkdirs also creates the
        // missing parent WKT folders.
        path = getPath();

        if (!new File(path).exists()) {
            new File(path).mkdirs();
        }

    }

    /**
     * The url field holds the HTML markup that is rendered, not a single address.
     */
    public TextView getTextView() {
        tv_img.setTextColor(Color.BLACK);
        tv_img.setText(Html.fromHtml(url, imageGetter, null));
        return tv_img;
    }

    /**
     * Renders again without setting the text colour, unlike getTextView.
     */
    public void setTextview() {
        tv_img.setText(Html.fromHtml(url, imageGetter, null));
    }

    /**
     * If storage is mounted but not writable, rootPath stays empty and the result is just
     * "/WKT/WKT/". If storage is not mounted, the download cache directory is used, falling back
     * to the data directory plus "/data/com". The trailing slash lets callers append a file name
     * directly.
     */
    public static String getPath() {
        String rootPath = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if (Environment.getExternalStorageDirectory().canWrite()) {
                rootPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
            }
        } else {
            if (Environment.getDownloadCacheDirectory().canWrite()) {
                rootPath = Environment.getDownloadCacheDirectory()
                        .getAbsolutePath();
            } else {
                rootPath = Environment.getDataDirectory().getAbsolutePath()
                        + "/data/com";
            }
        }
        return (rootPath) + "/WKT/WKT/";
    }

    // Loads cached images from disk; missing ones are downloaded and the text is re-rendered on completion
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            try {
                // The file name is the decimal hashCode of the source, so it may be negative. Two
                // sources with the same hash share one file.
                String fileString = path+ String.valueOf(source.hashCode());
                Log.i("DEBUG", fileString + "");
                Log.i("DEBUG", source + "");
                if (new File(fileString).exists()) {

                    Log.i("DEBUG", fileString + "  eixts");
                    drawable = Drawable.createFromPath(fileString);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                } else {
                    Log.i("DEBUG", fileString + " Do not eixts");
                    // The drawable stays null here, so the image is blank until onDownloadComplete
                    // triggers a fresh render.
                    downLoadUtils.download(source, path + String.valueOf(source.hashCode()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return drawable;
        }
    };
    DownLoadUtils.OnDownloadListener onDownloadListener = new DownLoadUtils.OnDownloadListener() {

        @Override
        public void onDownloadUpdate(DownLoadUtils manager, int progress) {
            Log.i("DEBUG", progress + "");

        }

        @Override
        public void onDownloadError(DownLoadUtils manager, Exception e) {
        }


        @Override
        public void onDownloadConnect(DownLoadUtils manager) {
            Log.i("DEBUG", "Start  //////");
        }


        @Override
        public void onDownloadComplete(DownLoadUtils manager, Object returnValue) {
            Log.i("DEBUG", returnValue.toString());
            System.out.println("----->" + returnValue.toString());
            // Re-rendering calls imageGetter for every image again. Files that now exist are
            // loaded; any still missing start another download.
            tv_img.setText(Html.fromHtml(url, imageGetter, null));
        }
    };

    /**
     * 获取HTML页面中图片的路径
     * 
     * @param htmlStr
     *            HTML代码
     * @return 图片路径列表
     */
    public static List<String> getImgStr(String htmlStr) {
        List<String> pics = new ArrayList<String>();
        Pattern p_image;
        Matcher m_image;
        // The inner pattern takes text after src=, skipping an optional opening quote, up to a
        // quote, '>' or whitespace. For example, <img src="a.png"> yields a.png.
        p_image = Pattern.compile("<img.*src\\s*=\\s*(.*?)[^>]*?>",
                Pattern.CASE_INSENSITIVE);
        m_image = p_image.matcher(htmlStr);
        while (m_image.find()) {
            // 得到<img />数据, 匹配<img>中的src数据
            Matcher m = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)")
                    .matcher(m_image.group());
            while (m.find()) {
                // Every src match inside each tag is added in document order; duplicates are kept.
                pics.add(m.group(1));
            }
        }
        return pics;
    }

}
