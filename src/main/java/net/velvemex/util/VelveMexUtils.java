/*
 * Collects the helpers the tunnel client shares: UI mode checks, a settings age test, Base64 and
 * character-substitution encoding, asset and internal-file I/O, and writers for the pdnsd and
 * stunnel config files under /data/data/net.velvemex/. The substitution helpers get their two
 * alphabets by decrypting string resources with DES keys assembled at run time, so
 * buildKeyA/buildKeyB, decryptString, mapCharsForward/Backward and buildAuthToken form one chain.
 * Instances hold the application context and a PreferenceStore, while most other helpers are
 * static. Both config writers append through appendToFile; only writePdnsdConfig deletes its old
 * file first, so repeated writeStunnelConfig calls add to whatever stunnel.conf already holds.
 */
package net.velvemex.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;

import de.blinkt.openvpn.core.ProfileManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.velvemex.R;
import net.velvemex.codec.Base64FormatException;
import net.velvemex.models.json.Code;
import net.velvemex.tunnel.process.DnsLauncher;
import net.velvemex.tunnel.process.StunnelManager;
import net.velvemex.tunnel.process.ZebedeeManager;

import retrofit.client.Response;

public class VelveMexUtils {
    PreferenceStore settings;
    private final Context context;

    public VelveMexUtils(PreferenceStore settings, Context context) {
        this.settings = settings;
        // The application context is kept rather than the one passed in, so this helper never
        // holds an Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Both mode checks compare the single current UI mode type, so at most one of isTelevision and
     * isCarMode is true at a time.
     */
    public static boolean isTelevision(Context context){
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isCarMode(Context context){
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }

    public boolean isSettingsExpired() {
        // 21600000 ms is 6 hours. Math.abs makes a last-update time in the future count as well,
        // so a clock set back by 7 hours also reports expired, since 25200000 > 21600000.
        return (21600000L < Math.abs(System.currentTimeMillis() - this.settings.getLastUpdateTime()));
    }

    public static String decodeBase64(String str) throws Base64FormatException {
        // The "base64:" prefix is optional. A decode failure is rethrown as Base64FormatException
        // carrying the prefix-stripped text, and decoded bytes become a String in the platform
        // default charset.
        if (str.startsWith("base64:")) {
            str = str.substring("base64:".length());
        }
        try {
            return new String(Base64.decode(str, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            throw new Base64FormatException(str);
        }
    }

    // Replaces each character found in keyA with the character at the same index in keyB.
    public static String mapCharsForward(Context context, String toMap){
        String keyA;
        String keyB;
        try {
            // keyA comes from coockie_5 decrypted with key B (useKeyA false) and keyB from
            // coockie_3 with key A. Any failure returns "" rather than the unmapped input.
            keyA = decryptString(false, context.getResources().getString(R.string.coockie_5));
            keyB = decryptString(true, context.getResources().getString(R.string.coockie_3));
        }catch (Exception e){
            return "";
        }
        StringBuilder str = new StringBuilder();
        // Characters absent from keyA pass through unchanged; one found at index i becomes
        // keyB.charAt(i), so keyB must be at least as long as keyA. Example: with keyA "ab" and
        // keyB "xy", "cab" maps to "cxy". A repeated character in keyA maps by its first
        // occurrence.
        for(int i = 0; i < toMap.length(); i++){
            if(keyA.indexOf(toMap.charAt(i)) == -1){
                str.append(toMap.charAt(i));
            }else{
                str.append(keyB.charAt(keyA.indexOf(toMap.charAt(i))));
            }
        }
        return str.toString();
    }

    // Replaces each character found in keyB with the character at the same index in keyA.
    public static String mapCharsBackward(Context context, String toMap){
        String keyA;
        String keyB;
        try {
            keyA = decryptString(false, context.getResources().getString(R.string.coockie_5));
            keyB = decryptString(true, context.getResources().getString(R.string.coockie_3));
        }catch (Exception e){
            return "";
        }
        StringBuilder str = new StringBuilder();
        for(int i = 0; i < toMap.length(); i++){
            // This undoes mapCharsForward exactly only when both alphabets have the same length
            // and no repeated characters; with keyA "ab" and keyB "xy", "cxy" maps back to "cab".
            if(keyB.indexOf(toMap.charAt(i)) == -1){
                str.append(toMap.charAt(i));
            }else{
                str.append(keyA.charAt(keyB.indexOf(toMap.charAt(i))));
            }
        }
        return str.toString();
    }    
  
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
    
    /**
     * Lines are joined without separators. A read error keeps the text read so far; failure to
     * open the body returns "".
     */
    public static String readResponseBody(Response response){
    	BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        
        try {

            reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
            String line;

            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            
        }
        return sb.toString();
    }

    /**
     * Every entry listed under the asset folder is copied to /data/data/net.velvemex/ under its
     * bare name, so equal names from different folders overwrite each other. An empty folder
     * string means the asset root. A failed list leaves files null and copies nothing.
     */
    public void extractAssets(Context context, String folder){
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list(folder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(files != null)
            for(String filename : files) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    if(folder.length() > 0) {
                        in = assetManager.open(folder + "/" + filename);
                    }else{
                        in = assetManager.open(filename);
                    }
                    out = new FileOutputStream("/data/data/net.velvemex/" + filename);
                    copyStream(in, out);
                    // The chmod runs on its own thread and is not awaited, so this method can
                    // return before permissions change.
                    new CommandThread(this, "chmod 755 /data/data/net.velvemex/" + filename).start();
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Each stream is closed in its own try, so a failing close neither hides the
                    // other close nor stops the remaining files.
                    try {
                        if(in != null) in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if(out != null) out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
    }
    
    /**
     * Returns false when the file is missing or can't be deleted; nothing is thrown.
     */
    public static boolean deleteFile(final String filename){
        return new File(filename).delete();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so the
     * caller owns both.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        int read;
        byte[] buffer = new byte[1024];
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }

    public static void writePdnsdConfig(boolean tunnel){
    	final String pdnsdConfigPath = "/data/data/net.velvemex/pdnsd.conf";
        File localPdnsdConfig = new File(pdnsdConfigPath);
        if(localPdnsdConfig.exists())
            localPdnsdConfig.delete();
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("global {\n")
            .append("\tperm_cache = 2048;\n")
            .append("\tcache_dir = \"/data/data/net.velvemex/\";\n")
            .append("\tpid_file = \"/data/data/net.velvemex/pdnsd-vpn.pid\";\n")
            .append("\tserver_port = " + DnsLauncher.dnsPort + ";\n")
            .append("\tquery_method = tcp_only;\n")
            .append("\trun_ipv4 = on;\n")
            .append("\tmin_ttl = " + "15m" + ";\n")
            .append("\tmax_ttl = " + "1w" + ";\n")
            .append("\ttimeout = 10;\n")
            .append("}\n");

        stringBuilder.append("server {\n")
            .append("\tlabel = \"tunnel\";\n")
            .append("\tip = 127.0.0.1;\n")
            .append("\tport = " + (tunnel ? StunnelManager.dnsPort : ZebedeeManager.dnsPort) + ";\n")
            .append("\treject = ::/0;\n")
            .append("\treject_policy = negate;\n")
            .append("\treject_recursively = on;\n")
            .append("\ttimeout = 5;\n")
            .append("}\n");

        // A static record block answers localhost, with reverse lookup on, locally without asking
        // the upstream server.
        stringBuilder.append("rr {\n")
            .append("\tname=localhost;\n")
            .append("\treverse=on;\n")
            .append("\ta=127.0.0.1;\n")
            .append("\towner=localhost;\n")
			.append("\tsoa=localhost,root.localhost,42,86400,900,86400,86400;\n")
				.append("}");

        appendToFile(pdnsdConfigPath, stringBuilder.toString());	
    }

    public static void writeStunnelConfig(String conf, String ip, int port, boolean dns){

        StringBuilder comConf = (new StringBuilder())
            .append("client = yes\n").append("pid = ").append("/data/data/net.velvemex/stunnel-vpn.pid").append("\n")
            .append("ciphers = ").append(conf).append("\n")
            .append("FIPS = no\n\n[proxy]\n")
            .append("accept = ").append("127.0.0.1:").append(port).append("\n")
            .append("connect = ").append(ip).append(":").append(dns ? 7095 : 7096);

        if (dns) {
            comConf
                .append("\n\n[dns]\n")
                .append("accept = ").append("127.0.0.1:").append(StunnelManager.dnsPort).append("\n")
                .append("connect = ").append(ip).append(":").append(7096);
        }
        appendToFile("/data/data/net.velvemex/stunnel.conf",comConf.toString());
    }

    /**
     * Opens the file in append mode; if opening fails the error is only logged and nothing is
     * written. println adds a trailing line separator, and PrintWriter reports no write errors to
     * the caller.
     */
    private static void appendToFile(String filename, String content){
        PrintWriter out = null;
        try {
            out = new PrintWriter(new BufferedWriter(new FileWriter(filename, true)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (out != null) {
            out.println(content);
            out.close();
        }

    }

    /**
     * Returns "" when the internal "server" file is missing or unreadable.
     */
    public String readServerConfig() {
        return readInternalFile("server");
    }

    public void writeServerConfig(String config) {
    	writeInternalFile("server", config);
    }

    /**
     * Lines are joined without separators. A read error mid-file resets the result to "", and a
     * failure to open the asset also yields "".
     */
    public String readAssetFile(String filename){
    	BufferedReader bufferedReader = null;
        StringBuilder total = new StringBuilder();
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));
            String r;
            try {
                while ((r = bufferedReader.readLine()) != null) {
                    total.append(r);
                }
            } catch (IOException e) {
                e.printStackTrace();
                total = new StringBuilder("");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(bufferedReader != null) bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return total.toString();
    }

    /**
     * Every line gets a trailing "\n", so text stored without a final newline reads back with one;
     * any exception yields "". The InputStreamReader uses the platform default charset.
     */
    private String readInternalFile(String filename) {
        FileInputStream fis = null;
        String result = "";
        try {
            fis = context.openFileInput(filename);
            InputStreamReader inputStreamReader = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private void writeInternalFile(String filename, String toStore) {
        FileOutputStream configFOStream = null;
        try {
            // MODE_PRIVATE replaces any existing content. Bytes use the platform default charset,
            // and errors are only logged, so the caller can't tell a write failed.
            configFOStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            configFOStream.write(toStore.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (configFOStream != null) {
                try {
                    configFOStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Deletes every ".vp" file in the app files directory, then asks ProfileManager to refresh its
     * VPN list.
     */
    public void clearCachedFiles(){
        for(File f : context.getFilesDir().listFiles()){
            if(f.getName().endsWith(".vp") ) {
                f.delete();
            }
        }
        ProfileManager.getInstance(context).refreshVPNList(context);
    }
    
    public String buildAuthToken(String user, String pass)
    {
    	Code obj = new Code();
    	obj.secret = "YOUR_CLIENT_SECRET";
    	obj.user = user;
    	obj.pass = pass;
    	// The Code object is serialised to JSON, Base64-encoded with DEFAULT flags, which insert
    	// line breaks, then passed through mapCharsBackward; if key decryption fails the token is
    	// "".
    	String intermediate = Base64.encodeToString(new Gson().toJson(obj).getBytes(),Base64.DEFAULT);
		return mapCharsBackward(context, intermediate);
    }
    
    /**
     * Removes every shared_prefs file whose name starts with "profile-", then refreshes
     * ProfileManager's VPN list.
     */
    public void clearProfiles(){
        File vpnConfigStorage = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        for(File f : vpnConfigStorage.listFiles()){
            if(f.getName().startsWith("profile-")) {
                f.delete();
            }
        }

        ProfileManager.getInstance(context).refreshVPNList(context);
    }

    /**
     * Seven rounds each append one fragment chosen by the i-th 4-bit group of a fixed constant;
     * decryptString Base64-decodes the joined text into the DES key bytes.
     */
    private static String buildKeyA(){
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            switch ((int)keyNibbleA(i)) {
                case 0:
                    stringBuilder.append("EKx");
                    break;
                case 1:
                    stringBuilder.append("TOM");
                    break;
                case 2:
                    stringBuilder.append("eT");
                    break;
                case 3:
                    stringBuilder.append("p");
                    break;
                case 4:
                    stringBuilder.append("QA");
                    break;
                case 5:
                    stringBuilder.append("2Y");
                    break;
                case 6:
                    stringBuilder.append("Y1");
                    break;
                case 7:
                    stringBuilder.append("c8");
                    break;
                case 8:
                    stringBuilder.append("Ax");
                    break;
                case 9:
                    stringBuilder.append("kR");
                    break;
                case 10:
                    stringBuilder.append("k=");
                    break;
                case 11:
                    stringBuilder.append("JhT");
                    break;
                case 12:
                    stringBuilder.append("cWU");
                    break;
                default:
                    stringBuilder.append("i");
                    break;
            }
        }
        return stringBuilder.toString();
    }

    private static long keyNibbleA(int index)
    {
        // Shifting right by index * 4 moves the index-th 4-bit group to the bottom, and % 16 keeps
        // 0 to 15; index 2, for instance, shifts by 8 bits. Values 13 to 15 reach the default
        // branch in the switch.
        return ((184106260 >> index * 4) % 16);
    }

    // Decrypts the given text with a DES key assembled from one of the two built-in key strings.
    static String decryptString(boolean useKeyA, String toDecipher) throws Exception {
        String key;

        // useKeyA true selects buildKeyA. The key text is then Base64-decoded, wrapped as a DES
        // SecretKeySpec and handed to DesCipher.decrypt, and any exception from these steps
        // propagates to the caller.
        key = useKeyA ? buildKeyA() : buildKeyB();

        return cipherString(makeDesKey(base64ToBytes(key)), toDecipher);
    }

    private static long keyNibbleB(int index)
    {
        // Works like keyNibbleA with a different constant and feeds buildKeyB's switch.
        return ((55621485 >> index * 4) % 16);
    }

    /**
     * Falls back to Typeface.DEFAULT when the font asset can't be loaded, so callers always get a
     * typeface.
     */
    public static Typeface loadFont(Context context){
        final Typeface tf;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
        return tf;
    }

    private static String cipherString(SecretKey key, String toDecipher) throws Exception {
        return (new DesCipher(key)).decrypt(toDecipher);
    }

    private static SecretKey makeDesKey(byte[] keyBytes) {
        // SecretKeySpec only wraps the bytes; it does not check that they have a valid DES key
        // length.
        return new SecretKeySpec(keyBytes, "DES");
    }

    private static byte[] base64ToBytes(String input) {
        return Base64.decode(input, Base64.DEFAULT);
    }

    private static String buildKeyB() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            switch((int)keyNibbleB(i)) {
                case 0:
                    stringBuilder.append("EK");
                    break;
                case 1:
                    stringBuilder.append("DsA");
                    break;
                case 2:
                    stringBuilder.append("An");
                    break;
                case 3:
                    stringBuilder.append("Q=");
                    break;
                case 4:
                    stringBuilder.append("s7");
                    break;
                case 5:
                    stringBuilder.append("v");
                    break;
                case 6:
                    stringBuilder.append("4V");
                    break;
                case 7:
                    stringBuilder.append("3");
                    break;
                case 8:
                    stringBuilder.append("kb");
                    break;
                case 9:
                    stringBuilder.append("0=");
                    break;
                case 10:
                    stringBuilder.append("l7");
                    break;
                case 11:
                    stringBuilder.append("4z");
                    break;
                case 12:
                    stringBuilder.append("G=");
                    break;
                default:
                    stringBuilder.append("Dg");
                    break;
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Scans from, from+1, ... up to from+count-1 and returns the first free port, or 0 when none
     * is free or count is not positive. Example: from 8000 and count 3 checks 8000, 8001 and 8002.
     */
    public static int findFreePort(int from, int count){
        for (int i = from; i < from + count; ++i) {
            if(isPortFree(i)){
                return i;
            }
        }
        return 0;
    }

    // Returns true only when connecting to the local port fails without a timeout.
    public static boolean isPortFree(int port){
        Socket sock = new Socket();
        boolean free = false;
        InetSocketAddress addr = new InetSocketAddress("127.0.0.1", port);
        try {
            // A successful connect means something is listening, so free stays false; a timeout
            // also counts as busy. Only another IOException, such as a refused connection, marks
            // the port free. Each check can block up to 1000 ms, so findFreePort may take up to
            // count seconds.
            sock.connect(addr, 1000);
        } catch(SocketTimeoutException e) {
            free = false;
        } catch(IOException e) {
            free = true;
        } finally {
            if(sock != null) {
                try {
                    sock.close();
                } catch(IOException e) {}
            }
        }
        return free;
    }

    public String unescapeUnicode(String input) {
        Matcher m = Pattern.compile("(?i)\\\\u([\\da-f]{4})").matcher(input);
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            // quoteReplacement is required because the decoded character may be "$" or "\", which
            // appendReplacement would otherwise treat as group references or escapes.
            m.appendReplacement(b, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        m.appendTail(b);
        return b.toString();
    }
}
