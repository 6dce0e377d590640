/*
 * Fetches one theme's content file, named destfile, into that theme's folder under the product
 * root path, and reports progress on a 0 to 10000 scale where -1 means complete. getDownloader
 * reuses the instance stored in a static map, and the constructor registers each new instance
 * there. start puts the theme code in a static queue and makes sure three shared worker threads
 * exist. Each worker loops forever, takes the head of the queue about every half second, and runs
 * that theme's attempt on its own thread. The source is a URL from the SQL record, a fallback URL
 * from ThemeItem, or the app assets when the record says "local".
 */
package iec.ias.items;

import android.content.Context;

import iec.utils.MD5;
import iec.utils.ULog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeContentDownloader {
    // -1 once the content file is complete
    private int downloadProgress=0;
    /**
     * Full-scale progress value; for example, half of a file gives 10000 * 0.5 = 5000.
     */
    private final static int MAX_PRGS=10000;
    /**
     * Theme codes waiting for a worker; it is read and changed only through secureOperate, which
     * is synchronized on the class.
     */
    private static List<String> themesToDownload=new ArrayList<String>();
    /**
     * Workers look up the downloader for a dequeued code here; a code with no entry is skipped.
     */
    private static Map<String, ThemeContentDownloader> DLMap=Collections.synchronizedMap(new HashMap<String, ThemeContentDownloader>());
    private String themeCode;
    /**
     * Set for the length of one attempt, so dequeuing the same theme again does not start a
     * second, overlapping attempt.
     */
    private boolean running=false;
    OnProgressChangeListener opcl;
    /**
     * The check and the construction are separate steps; a new instance adds itself to DLMap in
     * its constructor.
     */
    public static ThemeContentDownloader getDownloader(String themeCode) {
        if(DLMap.containsKey(themeCode)){
            return DLMap.get(themeCode);
        }
        return new ThemeContentDownloader(themeCode);
    }
    private ThemeContentDownloader(String themeCode) {
        this.themeCode=themeCode;
        DLMap.put(themeCode, this);
    }
    
    public String getThemeCode() {
        return themeCode;
        
    }
    
    private static void secureAdd(String themeCode){
        secureOperate(true,themeCode,0);
    }
    
    private static String secureGet(int index){
        return secureOperate(false,"",index);
    }
    
    /**
     * Single locked entry point for the queue. In add mode a duplicate code is ignored and "" is
     * returned. In get mode the element at the index is removed and returned, or "" is returned
     * when the index is past the end, as happens on an empty queue.
     */
    private synchronized static String secureOperate(boolean add,String themeToAdd,int indexToRemove){
        if(add){
            if(!themesToDownload.contains(themeToAdd)){
                themesToDownload.add(themeToAdd);
            }
            return "";
        }else{
            if(indexToRemove>=themesToDownload.size()){
                return "";
            }else{
                String res=themesToDownload.get(indexToRemove);
                themesToDownload.remove(indexToRemove);
                return res;
            }
        }
    }
    
    /**
     * Three worker threads, created lazily and shared by every downloader instance.
     */
    static MyLoadingThread[] loadingThreads=new MyLoadingThread[3];
    public void start(Context context){
        secureAdd(themeCode);
        initThreads(context);
    }
    
    /**
     * Empty slots get a started thread, and existing threads get the newest context, so later
     * attempts use the context from the most recent start call.
     */
    private synchronized void initThreads(Context context){
        for(int i=0;i<loadingThreads.length;i++){
            if(loadingThreads[i]==null){
                final int index=i;
                loadingThreads[i]=new MyLoadingThread(context, new Runnable() {
                    
                    @Override
                    public void run() {
                        // The loop never ends and sleeps 500 ms after every pass, so each worker
                        // takes at most one theme per half second.
                        for(;;){
                            String theme=ThemeContentDownloader.secureGet(0);
                            ThemeContentDownloader tcd=DLMap.get(theme);
                            if(null!=tcd){
                                // The context is read from the thread field on each pass, so a
                                // context replaced by a later start takes effect.
                                tcd.startDownloadTry(loadingThreads[index].mContext);
                            }
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                loadingThreads[i].start();
            }else{
                loadingThreads[i].mContext=context;
            }
        }
    }
    
    class MyLoadingThread extends Thread{
        public Context mContext;
        public MyLoadingThread(Context context,Runnable runnable){
            super(runnable);
            mContext=context;
        }
    }

    /**
     * If url_content is null or empty, the ThemeItem URL is tried. If that is empty too, progress
     * is reset to 0 and reported. The value "local" selects the assets copy, and any other value
     * is used as the URL.
     */
    private void startDownloadTry(final Context context) {
        if(!running){
            running=true;
            String url_str = GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "url_content");
            final File file = new File(GeneralProduct.getRootPath()+themeCode+File.separator+"destfile");
            if(null == url_str || url_str.length()==0){
                String url = ThemeItem.LoadUrlOfTheme(context, themeCode);
                if(null == url || url.length()<=0){
                    downloadProgress=0;
                    running=false;
                    if(null!=opcl)opcl.onProgressChange(downloadProgress);
                    return;
                }else{
                    loadWithUrl(context, url, file);
                }
                
            }else if("local".equals(url_str)){
                loadWithLocal(context, file);
                
            }else{
                loadWithUrl(context, url_str, file);
            }
        }
    }

    /**
     * An existing file is treated as complete without checking it. Otherwise the file is copied
     * from assets at ias/<code>/destfile in 128-byte chunks, using available() as the size. For
     * example, with size 2560, after 1280 bytes progress is 10000*1280/2560 = 5000. The listener
     * hears only changed integer values, and the size is recorded as content_filesize.
     */
    private void loadWithLocal(Context context,File file) {
        if(file.exists()){
            downloadProgress=-1;
        }else{
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
                InputStream is=context.getAssets().open("ias"+File.separator+themeCode+File.separator+"destfile");
                int size=is.available();
                int length=0;
                byte[] bytesRead=new byte[128];
                FileOutputStream fos=new FileOutputStream(file);
                float p=0;
                int lastPG=0;
                downloadProgress=0;
                while((length=is.read(bytesRead))>0){
                    fos.write(bytesRead,0,length);
                    p+=length;
                    downloadProgress=(int) (MAX_PRGS*p/size);
                    if(null!=opcl && lastPG!=downloadProgress) {
                        opcl.onProgressChange(downloadProgress);
                        lastPG=downloadProgress;
                    }
                }
                GeneralProduct.mSQL.updateDatas(themeCode, "content_filesize", size+"");
                downloadProgress=-1;
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                downloadProgress=0;
            }
        }
        // running is cleared before the final report, so a listener calling isRunning sees false.
        running=false;
        if(null!=opcl)opcl.onProgressChange(downloadProgress);
    }

    /**
     * The first connection only reads the content length. An existing file is reused only if its
     * length matches that size. Then, with no stored MD5, the recorded content_filesize must also
     * match; with a stored MD5, the file's checksum must match, and the recorded size is updated
     * if it differs.
     */
    private void loadWithUrl(final Context context,String url_str,final File file) {
        URL url;
        try {
            url = new URL(url_str);
            URLConnection conn=url.openConnection();
            conn.connect();
            // URLConnection returns -1 when the length is unknown, and download then sets progress
            // to 0 without connecting.
            int size=conn.getContentLength();
            if(conn instanceof HttpURLConnection) ((HttpURLConnection)conn).disconnect();
            boolean exist=false;
            if(!file.exists()){
                file.getParentFile().mkdirs();
                file.createNewFile();
            }else if(file.length()==size){
                long recordSize=0;
                try {
                    // A missing or unparsable record leaves recordSize at 0.
                    recordSize=Long.parseLong(GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "content_filesize"));
                } catch (Exception e) {
                }
                String MD5_String=GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "filemd5");
                if(null==MD5_String || MD5_String.length()<=0){
                    if(recordSize==size){
                        exist=true;
                    }
                }else{
                    String md5_local=MD5.md5sumFile(file.getAbsolutePath());
                    if(md5_local.equalsIgnoreCase(MD5_String)){
                        exist=true;
                        if(recordSize!=size){
                            GeneralProduct.mSQL.updateDatas(themeCode, "content_filesize", size+"");
                        }
                    }
                }
            }
            if(exist){
                //如果文件已经存在则不用下载
                downloadProgress=-1;
            }else{
                //循环下载文件
                ULog.debug("download destfile in bg start "+themeCode);
                download(context, file, url_str, size);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A progress of -1 already reached is kept; any other value drops back to 0.
            if(-1!=downloadProgress)downloadProgress=0;
        } catch (IOException e) {
            e.printStackTrace();
            if(-1!=downloadProgress)downloadProgress=0;
        }
        running=false;
        if(null!=opcl)opcl.onProgressChange(downloadProgress);
    }

    /**
     * Opens a second connection and overwrites the file from its start. When the written length
     * equals the expected size and ThemeData accepts the file, the size is recorded, progress
     * becomes -1 and cache setup starts. If the length differs, the method calls itself to start
     * again.
     */
    private void download(Context context, File file, String url_str, int size) {
        if(size<=0){
            downloadProgress=0;
        }else{
            try {
                URL url;
                url = new URL(url_str);
                URLConnection conn=url.openConnection();
                conn.connect();
                InputStream is=conn.getInputStream();
                FileOutputStream fos=new FileOutputStream(file);
                int length=0;
                byte[] bytesRead=new byte[128];
                float p=0;
                int lastPG=0;
                downloadProgress=0;
                if(null!=opcl) opcl.onProgressChange(downloadProgress);
                while((length=is.read(bytesRead))>0){
                    fos.write(bytesRead,0,length);
                    p+=length;
                    downloadProgress=(int) (MAX_PRGS*p/size);
                    if(null!=opcl && lastPG!=downloadProgress) {
                        opcl.onProgressChange(downloadProgress);
                        lastPG=downloadProgress;
                    }
                }
                is.close();
                // FileOutputStream writes straight to the file, so its length already counts every
                // byte written even though fos is still open.
                if(size==file.length()){
                    if(ThemeData.isAvailable(file)){
                        ULog.debug("download destfile in bg success. "+themeCode);
                        //设置下载完成数据
                        GeneralProduct.mSQL.updateDatas(themeCode, "content_filesize", size+"");
                        downloadProgress=-1;
                        ThemeData.getThemeFromPath(file.getAbsolutePath()).startInitCacheInBG(context);
                        try {
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        fos.close();
                        downloadProgress=0;
                        ULog.debug("download destfile in bg fail, theme is not available. "+themeCode);
                    }
                }else{
                    fos.close();
                    ULog.debug("download destfile in bg fail, try again. "+themeCode);
                    download(context, file, url_str, size);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                if(-1!=downloadProgress)downloadProgress=0;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if(-1!=downloadProgress)downloadProgress=0;
            } catch (IOException e) {
                e.printStackTrace();
                if(-1!=downloadProgress)downloadProgress=0;
            }
        }
    }

    /**
     * Returns 0 to 10000 during a transfer, -1 once complete, and 0 after a failed or empty
     * attempt.
     */
    public int getProgress(){
        return downloadProgress;
    }
    
    public int getMaxProgress(){
        return MAX_PRGS;
    }
    
    public boolean isRunning(){
        return running;
    }
    
    /**
     * Callbacks come from a worker thread, because attempts run only on the loading threads.
     */
    public void setOnProgressChangeListener(final OnProgressChangeListener opcl){
        this.opcl=opcl;
    }
    public interface OnProgressChangeListener{
        void onProgressChange(int progress);
    }
}
