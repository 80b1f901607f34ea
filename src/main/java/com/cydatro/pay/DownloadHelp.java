/*
 * Downloads a file from a URL on a background thread into memory, then writes it into the app's
 * external cache directory and can open it with the package installer. When a file with that name
 * is already in that directory, the download is skipped and onPostExecute installs the existing
 * file. The read loop updates progress fields, which getProCount reports as one comma-separated
 * string. The Context is kept in a static field, so every instance uses the one passed to the
 * latest constructor.
 */
package com.cydatro.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelp extends AsyncTask<String, Void, byte[]>{

	private Boolean flag = true; 
	private  String downloadUrl,fileName;
	private int count = 0;
	/**
	 * downSize counts bytes read so far; totalSize is the server's Content-Length, or -1 when the
	 * server sends none.
	 */
	private long downSize = 0,totalSize=0;
	private static Context context;
	private  Boolean isAutoInstall =false;
	private Boolean isFileExist = false;
	public DownloadHelp(Context context,String mdownloadUrl,String mfileApkName,boolean isauto){
		downloadUrl = mdownloadUrl;
		fileName =mfileApkName;
		this.context = context;
		isAutoInstall =isauto;
		
	}
	
	/**
	 * 检查当前是否为WiFi网络
	 */
	public static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;

		} else {
			return false;
		}
	}
	
	protected static String getPath(Context context) {
		return context.getExternalCacheDir().getAbsolutePath() +"/";
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected byte[] doInBackground(String... params) {
		
		byte[] result = null;

		ByteArrayOutputStream baos =  new ByteArrayOutputStream();
		HttpURLConnection httpConn = null;
		try {
			
			// Only the name is checked, so any file of that name counts, whatever its size or
			// content, and no request is made.
			if (fileIsExists(fileName,context)){
				
				
				isFileExist =true;
			}else{
					URL url = new URL(downloadUrl);
					httpConn = (HttpURLConnection) url.openConnection();
					httpConn.setDoInput(true);
					httpConn.connect();
					// Any status other than 200 leaves result null, which onPostExecute handles
					// like a failed download.
					if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						BufferedInputStream bis = new BufferedInputStream(httpConn.getInputStream());
						byte buf[] = new byte[1024*8];
						int length = -1;
						long total = httpConn.getContentLength();
						
						totalSize = total; 
						
						long upload = 0L;
						while ((length = bis.read(buf)) != -1) {
							baos.write(buf, 0, length);
							upload += length;
							downSize=upload;
							// Percent of Content-Length read so far, e.g. 4096 of 8192 bytes gives
							// 50; with a total of -1 the value is negative.
							count = (int)(upload/(float)total*100);
							baos.flush();
						}
						result = baos.toByteArray();
					}
			
			}
			
		}
		catch (Exception e){
			e.printStackTrace(); 
		}
		finally {
			if (httpConn != null)
				httpConn.disconnect();
		}
		return result;
	}

	public String getProCount(){
		// Reports "percent,downloaded,total", e.g. "50,4096,8192".
		return count+","+downSize+","+totalSize;
	}
	public static boolean fileIsExists(String strFile) {
		boolean exists= false;
		return exists;
	}
	public static boolean fileIsExists(String strFile,Context context) {
		boolean exists= true;
		try {
			// Any exception, such as getPath failing when the external cache directory is
			// unavailable, counts as the file being absent.
			File f=new File(getPath(context)+strFile);
			if(!f.exists())
			{
				exists=false;
			}
			
		}
		catch (Exception e) {
			 exists=false;
		}
		return exists;
	}

	//安装
	public static void installApk(String filedown,Context context){
		
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //判读版本是否在7.0以上
             StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
             StrictMode.setVmPolicy(builder.build());
         }
		 Intent intent = new Intent(Intent.ACTION_VIEW);
		 // NEW_TASK lets the intent start from a context that is not an Activity.
		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     intent.setDataAndType( Uri.parse("file://"+getPath(context)+filedown),
	                	        "application/vnd.android.package-archive");
	     context.startActivity(intent);
	}
	  public static void installApp(boolean isDialog,String fileName,Context context)
	    {
	    		 // true installs at once with no dialog; false shows a non-cancelable yes/no
	    		 // dialog and installs only on "yes".
	    		 if(isDialog)
	    			 installApk(fileName,context);
	    		 else
	    		 {
	    			AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    			builder.setTitle("更新");
	    		    builder.setMessage("安装包已下载完成，是否前去安装?");
	    		    builder.setCancelable(false);

	    		    builder.setPositiveButton("是",
	    		            new DialogInterface.OnClickListener() {
	    		                @Override
	    		                public void onClick(DialogInterface dialog, int which) {
	    		                    dialog.dismiss();
	    		        	        installApk(fileName,context);
	    		                }
	    		            });

	    		    if(!isDialog)
	    		    {
	    		    	builder.setNegativeButton("否",
	    		                    new DialogInterface.OnClickListener() {
	    		                        @Override
	    		                        public void onClick(DialogInterface dialog, int which) {
	    		                            dialog.dismiss();
	    		                        }
	    		                    });

	    		    }
	    		    AlertDialog ad = builder.create();
	    		    ad.show();
	    		    

	    		 }
		 

	    }
	  
	@Override
	protected void onPostExecute(byte[] result) {

		super.onPostExecute(result);
		// A null result means either the file already existed or the download failed; only the
		// first case installs, and it does so even when isAutoInstall is false.
		if (result == null){
			if (isFileExist)
				installApp(true,fileName,context);
			
		}else{
			if(flag){
				
				// The installer opens only when the save succeeds and isAutoInstall was set.
				if(saveFileToSDCard(result, getPath(context), fileName)&&isAutoInstall){
					installApp(true,fileName,context);
					}
			}
		}
		
	}

	

	public static boolean saveFileToSDCard(byte[] data, String path,
			String filename) {
		BufferedOutputStream bos = null;
		boolean flag = false;
		// 更具当前的外部存储状态来判断外部存储是否可用
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			try {
				bos = new BufferedOutputStream(new FileOutputStream(new File(
						file, filename)));
				bos.write(data, 0, data.length);
				bos.flush();
				// flag turns true only after the whole array is written and flushed; the stream is
				// closed in every case.
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (bos != null) {
						bos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

}
