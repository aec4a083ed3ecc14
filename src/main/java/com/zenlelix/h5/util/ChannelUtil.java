/*
 * Reads a channel string from the app's own installed APK. It finds the End of Central Directory
 * record and follows its central directory offset. If the bytes just before that offset end with
 * the "APK Sig Block 42" magic, it walks the block's ID-value pairs for AGENT_CODE_ID and returns
 * that value as UTF-8. Otherwise it falls back to a JSON entry under META-INF, whose agentgame
 * field is Base64 RSA data decrypted with RSA_PUBLIC_KEY through RSAUtils. Each low-level read
 * reopens the APK file and seeks from its start.
 */
package com.zenlelix.h5.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class ChannelUtil {
    private static final String TAG = "ChannelUtil";
    private static final String AGENT_FILE = "META-INF/gamechannel";

    public static final String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnhrpCcqziGDGZ8KtqU8aHb5dCtnOPpX4e80rzdAaA+stXZUorgqIu00CyUlOKyZ1rECF2LzhcUEujK+Vejz2w5Kw58cHUExQyrOkQikWDXPvDGo5kFdaBNLW4lPChMAulr/h0e/wS6J8We7dLuJspjIDqKwylwUS1PdnCZYuvXwIDAQAB";

    private static final int AGENT_CODE_ID = 0x0102;


    /**
     * Returns an empty string when no channel is found or an exception is caught here, and null
     * when the META-INF path fails with an exception.
     */
    public static String getChannel(Context context) {
        String str = "";
        ApplicationInfo applicationinfo = context.getApplicationInfo();
        String pathStr = applicationinfo.sourceDir;
        ZipFile zip = null;
        try {
            File file=new File(pathStr);
            zip = new ZipFile(pathStr);

            // 中央目录结尾记录 = 注释长度 + 22 字节的固定部分
            long scanOffset = 0;
            // The EOCD record is the last 22 plus comment-length bytes of the file, so the
            // comment's encoded byte length is taken as its size on disk.
            if (zip.getComment() != null) {
                scanOffset = zip.getComment().getBytes().length;
            }
            scanOffset += 22;

            long fileLength = file.length();
            scanOffset = fileLength - scanOffset;
            // Offset 16 inside the EOCD record holds the start of the central directory, and a
            // signing block, when present, ends exactly there.
            long sig_start = readLong(file, scanOffset + 16);
            /**
             * sig_start － 大小（8 字节）
             * 魔数（uint64le = 0x20676953204b5041）- 大小（8 字节）
             */
            String magic = readString(file, sig_start-16, 16);
            // Without this magic there is no signing block, so the META-INF entry is used instead.
            if(magic.equals("APK Sig Block 42")){
                //接下来的16个字节是对齐的魔术数字：“APK Sig Block 42”
                long block_start = sig_start - 24;
                //获取该区块的大小
                long blockSize = readLong(file, block_start);
                //开始读取键值对，结束位置为block_start
                long pairOffset = block_start - blockSize + 16 + 8;

                // valueOffset stays 0 unless a pair with AGENT_CODE_ID is found, which is how the
                // check after the loop knows it was absent; a later matching pair overwrites an
                // earlier one.
                long valueOffset = 0;
                int valueLength = 0;
                int tag = 0;

                // Pairs begin right after the block's leading 8-byte size: block_start - blockSize
                // + 24 equals sig_start - blockSize. The loop ends once pairOffset reaches
                // block_start, the trailing size field.
                do {
                    /*
                    Each ID-value pair(键值对) has the following structure:
                        长度（8 字节）
                        ID（uint32le） - 大小（4 字节）
                        值（可变长度）
                        ID-value 对的 ID 和值都是小端函数。
                    */
                    //读取4个字节的长度
                    int pairLength = readInt(file, pairOffset);
                    //读取4个字节的id
                    tag = readInt(file, (pairOffset + 8));

                    if(tag == AGENT_CODE_ID){
                        valueOffset = pairOffset + 12;
                        //长度包含了占4个字节的id，需要减去
                        valueLength = pairLength - 4;
                    }
                    // Each pair takes its 8-byte length field plus pairLength bytes. Example: a
                    // pair at 1000 with pairLength 20 has its value at 1012, 16 bytes long, and
                    // the next pair starts at 1028.
                    pairOffset +=  pairLength + 8;
                } while (pairOffset < block_start);

                if(valueOffset>0){
                    str = readString(file, valueOffset, valueLength);
                }
            }else{
                str = getChannelFormMateInf(zip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    private static String readString(File file, long offset, int length) throws IOException {
        byte[] vBytes = read(file, offset, length);
        return new String(vBytes, StandardCharsets.UTF_8);
    }

    private static int readInt(File file, long offset) throws IOException {
        byte[] vBytes = read(file, offset, 4);
        // The 4 bytes are assembled into an int, so a set high bit gives a negative value.
        return BytesUtil.littleEndianBytesToInt(vBytes);
    }

    private static long readLong(File file, long offset) throws IOException {
        // Reads 4 bytes and widens them to a long, so the result always lies between 0 and 2^32 -
        // 1.
        byte[] vBytes = read(file, offset, 4);
        return BytesUtil.littleEndianBytesToLong(vBytes);
    }

    private static byte[] read(File file, long offset, int length) throws IOException {
        // A fresh stream is opened for every call, so each readInt or readLong costs its own open,
        // skip and close.
        FileInputStream s = new FileInputStream(file);
        byte[] vBytes = new byte[length];
        s.skip(offset);
        s.read(vBytes, 0, length);
        s.close();
        return vBytes;
    }

    /**
     * Reads the whole META-INF entry into a buffer sized by its declared size, parses it as JSON
     * and requires an agentgame field; getString throws if that field is missing, and the catch
     * turns the result into null.
     */
    private static String getChannelFormMateInf(ZipFile zip) {
        ZipEntry entry;
        InputStream inputStream = null;
        String agentChannel = "";
        try {
            entry = zip.getEntry(AGENT_FILE);
            if(entry != null){
                inputStream = zip.getInputStream(entry);
                byte[] content = new byte[(int) entry.getSize()];
                new DataInputStream(inputStream).readFully(content);
                String agentByRsa = new String(content, StandardCharsets.UTF_8);
                JSONObject agentGame = new JSONObject(agentByRsa);
                String agentgameString = agentGame.getString("agentgame");
                Log.d(TAG, "agentgame："+ agentgameString);
                if(!TextUtils.isEmpty(agentgameString)){
                    byte[] agentgameStringBytes = agentgameString.getBytes();
                    // The agentgame text goes in as bytes, and RSAUtils Base64-decodes it before
                    // decrypting. If decryption fails it returns null, the String constructor then
                    // throws, and the result becomes null.
                    byte[] decryptByPublicKey = RSAUtils.decryptByPublicKey(agentgameStringBytes, RSA_PUBLIC_KEY);
                    agentChannel= new String(decryptByPublicKey, StandardCharsets.UTF_8);
                    Log.d(TAG, "channelId："+ agentChannel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            agentChannel = null;
        } finally {
            // Closes the ZipFile it was given, which getChannel also closes in its own finally.
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if(inputStream != null){
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return agentChannel;
    }
}
