/*
 * Reads the running app's distribution channel from its installed APK, once per process. The
 * singleton is built on the first with() call, and its constructor passes the base APK path to
 * getChannel(File). That method parses JSON found in the APK Signing Block. With no block, it uses
 * JSON from META-INF/sdk_package.properties, and falls back to a "YCQD"-prefixed ZIP comment when
 * that JSON gives no usable channel id. fromJson builds a Channel from JSON text and gives null
 * when parsing fails.
 */
package com.cylanex.sdk.core.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述 ：读取渠道工具类
 */
public class ChannelReader {
    /**
     * Set once in the constructor; null when reading or parsing failed.
     */
    private final Channel channel;
    private static final String META_INF_PACKAGE = "sdk_package.properties";

    /**
     * 构造函数
     */
    private ChannelReader() {
        channel = getChannelResult();
    }

    /**
     * 对外提供的接口
     *
     * @return ChannelReader
     */
    public static ChannelReader with() {
        // The holder class is initialized on the first call, so the APK is read lazily and only
        // once, under the JVM's class initialization lock.
        return SingletonHolder.singleton;
    }

    /**
     * 获取渠道信息
     *
     * @return Channel
     */
    public Channel getChannel() {
        // Returns a new empty Channel on each call while the stored value is null.
        return channel == null ? new Channel() : channel;
    }

    /***
     * 获取渠道信息  分别在打包的时候进行写入  v1和v2
     * @return Channel
     */
    private Channel getChannelResult() {
        try {
            Context context = ApplicationWrapper.context();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null) {
                // sourceDir is the path of the installed base APK; any failure here, including
                // from ApplicationWrapper.context(), is caught below.
                File file = new File(applicationInfo.sourceDir);
                return getChannel(file);
            } else {
                LogHelper.d("获取当前APK安装包路径失败：ApplicationInfo = null !");
                return null;
            }
        } catch (Throwable e) {
            LogHelper.d("获取当前APK安装包路径异常：" + e.getMessage());
            return null;
        }
    }

    /***
     * 获取渠道信息  分别在打包的时候进行写入  v1和v2
     * @return Channel
     */
    public Channel getChannel(File apk) {
        String result;
        Channel channel;
        if (apk.exists() && apk.isFile()) {
            try {
                ByteBuffer buffer = ApkSigningBlock.getApkSigningBlock(apk);
                LogHelper.d("Apk Signing Block = " + buffer);
                if (buffer != null) {
                    // When a signing block exists its parse is final: a failure returns null
                    // without trying META-INF or the ZIP comment.
                    result = getChannelByV2(buffer);
                    channel = fromJson(result);
                } else {
                    result = getMetaInfDirFileContent(apk);
                    LogHelper.d("META-INF目录下读取到的信息：" + result);
                    channel = fromJson(result);
                    // The fallback runs when the properties JSON is absent or invalid,
                    // TextHelper.isNotEmpty rejects the id, or the id is "0".
                    if (channel == null || !TextHelper.isNotEmpty(channel.getChannelId()) || channel.getChannelId().equalsIgnoreCase("0")) {
                        // 使用v1兼容模式
                        result = getZipCommentContent(apk).trim();
                        LogHelper.d("APK注释区读取到的信息：" + result);
                        if (TextHelper.isNotEmpty(result)) {
                            if (result.startsWith("YCQD")) {
                                String channelId = "0", mediaId = "0";
                                // The id sits between "YCQD" and the last underscore; a "promote"
                                // suffix makes it the channel id, otherwise the media id.
                                // "YCQD123_promote" gives end 7 and channelId "123"; "YCQD45_abc"
                                // gives mediaId "45"; with no underscore both stay "0".
                                int end = result.lastIndexOf("_");
                                if (result.endsWith("promote") && (end != -1)) {
                                    channelId = result.substring("YCQD".length(), end);
                                }
                                if (!result.endsWith("promote") && (end != -1)) {
                                    mediaId = result.substring("YCQD".length(), end);
                                }

                                // Version and name come from the META-INF JSON when it parsed;
                                // otherwise they stay empty.
                                String version = "";
                                if (channel != null) {
                                    version = channel.getVersion();
                                }

                                String channelName = "";
                                if (channel != null) {
                                    channelName = channel.getChannelName();
                                }
                                channel = new Channel(channelId, channelName, version, mediaId);
                                System.out.println("v1签名方式获取到的渠道信息：" + channel);
                                return channel;
                            }
                        }
                    } else {
                        return channel;
                    }
                }
                // Reached after the signing-block branch, or when the comment is empty or lacks
                // "YCQD"; the META-INF result is then returned as is, possibly null or with id
                // "0".
                return channel;
            } catch (Exception e) {
                // Any exception, including an IOException from reading the signing block, gives
                // null.
                e.printStackTrace();
                return null;
            }
        } else {
            LogHelper.d("未读取到当前安装的APK地址!");
            return null;
        }
    }

    /***
     * 获取打包后在META-INF目录下的文件sdk_package.properties
     * @param apk File
     * @return String
     */
    private String getMetaInfDirFileContent(File apk) {
        ZipFile zipFile = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            zipFile = new ZipFile(apk);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entries of unknown size (-1) or zero size are skipped, and the name match
                // ignores case.
                if (entry.getSize() > 0) {
                    if (entry.getName().equalsIgnoreCase("META-INF/" + META_INF_PACKAGE)) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry)));
                        String line;
                        while ((line = br.readLine()) != null) {
                            // Lines are joined with no separator, which JSON parsing tolerates;
                            // the reader uses the platform default charset.
                            stringBuilder.append(line);
                        }
                        br.close();
                        return stringBuilder.toString();
                    }
                }
            }
        } catch (IOException e) {
            LogHelper.d("获取META-INF目录下文件信息异常" + e.getMessage());
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Empty when the entry is absent or reading failed; fromJson then rejects it and returns
        // null.
        return "";
    }

    /**
     * 读取APK注释区内容
     */
    public String getZipCommentContent(File sourceApk) {
        LogHelper.d("开始读取APK注释区写入的渠道信息");
        try (ZipFile myApp = new ZipFile(sourceApk, ZipFile.OPEN_READ)) {
            // 返回渠道信息
            String comment = myApp.getComment();
            // getComment gives null for an archive without a comment; any open or read error also
            // gives "".
            return comment == null ? "" : comment;
        } catch (Exception e) {
            System.out.println("APK : " + sourceApk.getAbsolutePath() + " not have channel info from Zip Comment");
            return "";
        }
    }

    /***
     * 获取v2签名块中的渠道信息
     * @param byteBuffer ByteBuffer
     * @return String
     */
    private String getChannelByV2(ByteBuffer byteBuffer) {
        LogHelper.d("开始读取APK签名块写入的渠道信息");
        String value = "";
        if (byteBuffer != null) {
            try {
                // The whole backing array is decoded, binary bytes included, so the JSON is found
                // by its braces.
                String blockText = new String(byteBuffer.array(), StandardCharsets.UTF_8);
                // Takes the text from the last "{" through the last "}" after it, so the JSON must
                // hold no nested object. A block ending in binary bytes then {"promote_id":"7"}
                // gives exactly that object.
                int lastStartIndex = (TextUtils.isEmpty(blockText) ? -1 : blockText.lastIndexOf("{"));
                if (lastStartIndex == -1) {
                    return value;
                } else {
                    value = blockText.substring(lastStartIndex).trim();
                    int lastEndIndex = (TextUtils.isEmpty(value) ? -1 : value.lastIndexOf("}"));
                    if (lastEndIndex == -1) {
                        // With no closing brace, the trimmed tail is returned unchanged, and
                        // fromJson will reject it.
                        return value;
                    } else {
                        return value.substring(0, lastEndIndex + 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return value;
    }

    /**
     * 渠道信息格式化
     *
     * @param channelInfo String
     * @return Channel
     */
    private Channel fromJson(String channelInfo) {
        LogHelper.d("渠道信息：" + channelInfo);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(channelInfo);

            // optString gives "" for a missing promote_id or promote_account. getString throws
            // when version is missing, so version is required and its absence gives null.
            String channelId = jsonObject.optString("promote_id");
            String channelName = jsonObject.optString("promote_account");
            String version = jsonObject.getString("version");
            Channel result = new Channel(channelId, channelName, version);
            System.out.println(result);
            return result;
        } catch (JSONException e) {
            LogHelper.d("解析渠道信息异常：" + e.getMessage());
            return null;
        }
    }

    /**
     * 静态内部类方式实现单例模式
     */
    private static class SingletonHolder {
        private static final ChannelReader singleton = new ChannelReader();
    }
}
