/*
 * Hosts the device camera inside a SurfaceView: it opens the camera when its surface is created,
 * sizes itself and a shade overlay from a 4:3 picture size, and releases the camera when the
 * surface is destroyed. surfaceChanged binds the preview to the holder and starts it, while
 * changeCamera switches lenses through reInitCamera, which reopens the device and repeats the size
 * matching. takePicture and touch focus share the isStartTakePhoto flag so only one focus or
 * capture runs at a time, and pictureCallback rotates, mirrors and crops the shot on a worker
 * thread before handing it to the activity's main view. The camera and parameters fields are null
 * from surface destruction until the next creation.
 */
package iec.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import iec.adcross.R;
import iec.utils.ULog;
import iec.utils.UtilsPhoto;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@SuppressLint("NewApi")
public class IECCameraSurFace extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Works out how far captured frames must be rotated by combining the lens mounting angle with
	 * the current display rotation, and stores that in cameraRotation for pictureCallback. The
	 * preview itself is set to a fixed 90 degrees on FROYO and later; older releases get
	 * "orientation" and "rotation" parameter strings instead.
	 */
	private void setCameraOrientation() {
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        try {
            // If getCameraInfo throws, info keeps its default fields and the result below is
            // computed from those defaults.
            android.hardware.Camera.getCameraInfo(cameraPosition, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int rotation = ((Activity)getContext()).getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        int result;
        // Example: a front lens mounted at 270 with the display at ROTATION_90 gives
        // (270+90)%360=0, then (360-0)%360=0; a back lens mounted at 90 with ROTATION_0 gives
        // (90-0+360)%360=90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Adding 360 keeps the difference non-negative before the modulo, e.g. 0-270+360=90.
            result = (info.orientation - degrees + 360) % 360;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                camera.setDisplayOrientation(90);
            } else {
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // These set calls only change the local parameters object; they reach the
                    // device once parameters is passed to camera.setParameters, as surfaceChanged
                    // does right after calling this method.
                    parameters.set("orientation", "portrait");
                    parameters.set("rotation", 90);
                }
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    parameters.set("orientation", "landscape");
                    parameters.set("rotation", 90);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            IecCameraActivity.Debug("e--->"+e);
        }
        cameraRotation = result;
    }
	//是否有两个摄像头
	public boolean getSupportTwoCamera(){
		// Stores the answer in isHasTwoCameras as well as returning it; changeCamera also sets
		// that flag.
		if (Camera.getNumberOfCameras() > 1 ) {
			isHasTwoCameras=true;
    	      }else{
    	    	  isHasTwoCameras=false;
    	      }
		return isHasTwoCameras;
	}
	/**
	 * viewW and viewH hold the latest surface size from surfaceChanged; viewScaleWH is the
	 * width-to-height ratio of the chosen picture size, which reInitCamera uses to pick a matching
	 * size on the other lens.
	 */
	int viewW=0;
    int viewH=0;
	float viewScaleWH=0;
	private SurfaceHolder holder;
	private Camera camera;
	private Camera.Parameters parameters;
	//0-代表前置,1-代表后置
	private int cameraPosition=1;
	private int cameraRotation=0;
	private boolean isHasTwoCameras=false;
	/**
	 * True while a focus or capture is in progress; takePicture and focusOnTouch ignore requests
	 * until it is cleared.
	 */
	private boolean isStartTakePhoto=false;
	/**
	 * When true, surfaceCreated switches to the other lens right after opening the default one; no
	 * method in this class sets it.
	 */
	private boolean isFirstFrontSetCamera=false;
	Paint paint;
	public IECCameraSurFace(Context context) {
		super(context);
		 initSurfaceView(context);
	}
	public IECCameraSurFace(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSurfaceView(context);
	}
	public IECCameraSurFace(Context context, AttributeSet attrs, int defStyle)  {
		super(context, attrs, defStyle);
		initSurfaceView(context);
	}
	
	/**
	 * Registering this view as the holder's callback lets surfaceCreated, surfaceChanged and
	 * surfaceDestroyed drive the camera lifecycle.
	 */
	private void initSurfaceView(Context context){
		SurfaceHolder mSurfaceHolder = getHolder();
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.addCallback(this);
		paint=new Paint();
	}
	
	/**
	 * Opens the default camera and picks the first supported picture size whose width/height ratio
	 * equals 4:3 exactly, falling back to the first listed size when none does. The view is then
	 * resized to the activity width and to the height that keeps that ratio upright.
	 */
	public void initCamera(){
		try {
			camera = Camera.open();
			parameters= camera.getParameters();
			List<Camera.Size> vSizeList = parameters.getSupportedPictureSizes();
			int index=0;
			for (int i = 0; i < vSizeList.size(); i++) {
				float vScale=(float) vSizeList.get(i).width/vSizeList.get(i).height;
				// Exact float equality works for sizes like 1600x1200, because 1600f/1200f and
				// 4f/3f round to the same float.
				if (vScale==4f/3f) {
					index=i;break;
				}
			}
			// Example: activity width 720 and picture 1600x1200 give scale=720/1200=0.6 and
			// sh=1600*0.6=960, so the view becomes 720x960. A width under 480 shrinks scale by a
			// further 3/4.
			float scale = (float)IecCameraActivity.width/vSizeList.get(index).height;
			if (IecCameraActivity.width<480) {
				scale=(scale*3)/4;
			}
			int sh=(int) (vSizeList.get(index).width*scale);
			getLayoutParams().width=IecCameraActivity.width;
			getLayoutParams().height=sh;
			
			
			// Each pass recomputes the same picture ratio and records it in viewScaleWH. The first
			// preview size with an equal ratio is used; if none matches, the camera keeps its
			// default preview size.
			List<Camera.Size> pSizeList = parameters.getSupportedPreviewSizes();
			Camera.Size pSize=null;
			for (int i = 0; i < pSizeList.size(); i++) {
				float vScale=(float) vSizeList.get(index).width/vSizeList.get(index).height;
				viewScaleWH=vScale;
				float sScale=(float) pSizeList.get(i).width/pSizeList.get(i).height;
				if(vScale==sScale){
					pSize=pSizeList.get(i);break;
				}
			}
			try {
				parameters.setPictureSize(vSizeList.get(index).width, vSizeList.get(index).height);
				if (pSize != null) parameters.setPreviewSize(pSize.width, pSize.height);
				camera.setParameters(parameters);
            } catch (Exception e) { 
            	e.printStackTrace();
            }
			
			// The shade is the full width by the height left below a width-sided square, e.g.
			// 960-720=240 in the example above.
			shadeRectW=IecCameraActivity.width;
			shadeRectH=sh-IecCameraActivity.width;
			IecCameraActivity.iecCameraActivity.mainView.setShadeViewParams(shadeRectW, shadeRectH);
			
		} catch (Exception e) {
			// Any failure, such as Camera.open throwing or an empty size list, is only printed,
			// and the fields keep whatever values they reached.
			e.printStackTrace();
		}
	}
	public void reInitCamera(int position){

		// Needs an open camera and the holder stored by surfaceChanged. It picks the first picture
		// size whose ratio equals viewScaleWH, or else the first listed size, then a preview size
		// of the same ratio, and finally restarts the preview.
		camera.stopPreview();
		camera.release();
		camera =null;
		parameters=null;
		camera = Camera.open(position);
        parameters=camera.getParameters();
		
        List<Camera.Size> vSizeList = parameters.getSupportedPictureSizes();
        
        Camera.Size vSize=vSizeList.get(0);
        for (int i = 0; i < vSizeList.size(); i++) {
			float vScale=(float) vSizeList.get(i).width/vSizeList.get(i).height;
			if (vScale==viewScaleWH) {
				vSize= vSizeList.get(i);break;
			}
		}
        List<Camera.Size> pSizeList = parameters.getSupportedPreviewSizes();
		
        Camera.Size pSize=null;
		for (int i = 0; i < pSizeList.size(); i++) {
			float vScale=(float) vSize.width/vSize.height;
			viewScaleWH=vScale;
			float sScale=(float) pSizeList.get(i).width/pSizeList.get(i).height;
			if(vScale==sScale){
				pSize=pSizeList.get(i);break;
			}
		}
		
		try {
			parameters.setPictureSize(vSize.width, vSize.height);
			if (pSize != null) parameters.setPreviewSize(pSize.width, pSize.height);
			camera.setParameters(parameters);
		} catch (Exception e) { 
			e.printStackTrace();
		}
		// Called for its side effect: when the new lens reports no flash mode, flash is forced off
		// in parameters.
		getSupportFlash();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		setCameraOrientation();
		camera.startPreview();
		
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		// Each call stores the holder and size, reapplies orientation and parameters, and restarts
		// the preview. An IOException while binding releases the camera and nulls both fields, so
		// later null-guarded calls skip it.
		this.holder=holder;
		this.viewW=width;
		this.viewH=height;
		if(camera!=null){
			Handler handler = new Handler(getContext().getMainLooper());
			handler.post(new Runnable() {
				public void run() {
				}
			});
			setCameraOrientation();
			camera.setParameters(parameters);
	        try {
	        	camera.setPreviewDisplay(holder);
	        	camera.startPreview();
	        } catch (IOException exception) {
	        	camera.release();
	            camera = null;
	            parameters = null;
	        }
		}
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only opens the camera here; the preview starts in surfaceChanged, which the platform
		// calls after creation with the surface size.
		initCamera();
		if(isFirstFrontSetCamera){
			changeCamera();
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing the device and nulling both fields makes every null-guarded method a no-op
		// until the next surfaceCreated.
		if(camera!=null){
			camera.stopPreview();
			camera.release();
		}
		camera=null;
		parameters=null;
	}
	
	public void stopCameraPreView(){
		if(camera!=null){
			camera.stopPreview();
		}
	}
	
	public void startCameraPreView(){
		if(camera!=null){
			camera.startPreview();
		}
	}
	/**  
     * 切换摄像头  
     */   
    public void changeCamera(){
		// Does nothing while no camera is open. It scans camera indices for the first lens facing
		// the other way from cameraPosition, reopens at that index and then flips cameraPosition;
		// with only one lens no index matches and nothing changes.
		if(camera==null)return;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();   
        int cameraCount=Camera.getNumberOfCameras();
        if (cameraCount>1) {//判断手机是否有两个摄像头  
        	isHasTwoCameras=true;
		}
        for (int i = 0; i < cameraCount; i++) {   
            Camera.getCameraInfo(i, cameraInfo);
            if(cameraPosition==1){
            	if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {//现在是后置，变更为前置   
            		reInitCamera(i);
            		cameraPosition=0;
            		break;
            	}
            }else{
            	if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {//现在是前置， 变更为后置   
            		reInitCamera(i);
            		cameraPosition=1;
            		break;
            	}
            }
            ULog.debug("cameraPosition--->"+cameraPosition);
        }
    } 
	 /** 
     * 获取是否支持闪光灯    true-支持，false-不支持
     */  
    public boolean getSupportFlash(){
    	// A null or empty current flash mode counts as no flash support. When parameters is null,
    	// currentFlashMode stays empty, so the result is false.
    	boolean isSuppor =true;
    	
    	String currentFlashMode="";
    	if (parameters != null) {
    		currentFlashMode=parameters.getFlashMode();
		} 
 
    	if(currentFlashMode==null||currentFlashMode.length()==0){  
    		isSuppor =false;
    		if (parameters != null) parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    	}   
         
		return isSuppor;
    }
    /** 
     * 按保存的模式设置闪光灯，并切换到下一模式    
      * 模式 0-关，1-开，2-自动
      */  
    public void setFlash(){
    	// Applies the stored mode, then advances it cyclically and saves it, so each call applies
    	// the mode saved by the previous call. Example: stored 2 applies auto and saves 0; an
    	// unknown stored value such as 5 applies nothing and saves 0 because 6 is over 2.
    	SharedPreferences mPrefs = getContext().getSharedPreferences("my_camera", Context.MODE_PRIVATE);
    	
		int mode = mPrefs.getInt("flash_mode",0);
		if(mode==0){  
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}else if(mode==1){
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
		}else if(mode==2){
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		}
		
		camera.setParameters(parameters);
		
        mode += 1;
        if(mode > 2)
            mode = 0;
        
        SharedPreferences.Editor ed = mPrefs.edit();
    	ed.putInt("flash_mode", mode);
    	ed.commit();
    }
    public void setFlash(int mode){
			
		// Does not touch preferences; values other than 0 to 2 leave the flash mode unchanged but
		// still push parameters. Needs camera and parameters to be non-null.
		if(mode==0){  
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}else if(mode==1){
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
		}else if(mode==2){
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		}
		
		camera.setParameters(parameters);
        
    }
    /**
     * 设置焦距
     */
    public void setZoom(int value) {
    	
        // Only values from 0 to getMaxZoom() are applied; negative or larger values change
        // nothing.
        if (camera != null && parameters != null) {
        	if(parameters.isZoomSupported()){
	            int max = parameters.getMaxZoom();
	            if (value > max) {
	                parameters.getMaxZoom();
	            } else if (value >= 0) {
	                parameters.setZoom(value);
	                camera.setParameters(parameters);
	            }
        }
        }
    }
    public int getMaxZoom(){
    	
    	 // Both getters return 0 while no camera is open.
    	 return parameters==null ? 0 : parameters.getMaxZoom();
    }
    public int getZoom(){

   	 return parameters==null ? 0 : parameters.getZoom();
   }
    /**
     * Filled in by initCamera and passed to the main view's setShadeViewParams.
     */
    private int shadeRectW=0;
    private int shadeRectH=0;
    
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		
		@Override
		public void onShutter() {
			 
		} 
	};
	/*拍摄的回调方法*/
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {  
		// 拍照结束瞬间进行调用  
		@Override  
		public void onPictureTaken(final byte[] data, final Camera camera) {
			// Decoding and transforming the JPEG run on a new thread; startPreview is called at
			// once because taking a picture stops the preview.
			IecCameraActivity.iecCameraActivity.showLoading(getContext(),getContext().getString(R.string.utils_loading), null);
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Bitmap bit=UtilsPhoto.getPhoto(data);
					
					Matrix m=new Matrix();
					// Before Honeycomb a fixed 90 degrees replaces the computed rotation.
					if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)cameraRotation=90;
					ULog.debug("cameraPosition---1>"+cameraPosition);
					// Front-lens shots are rotated the opposite way and flipped horizontally to
					// undo the mirror.
					if(cameraPosition==0){
						m.setRotate(-cameraRotation, bit.getWidth()/2f, bit.getHeight()/2f);
						m.postScale(-1, 1);
						cameraPosition=1;
					}else{
						m.setRotate(cameraRotation, bit.getWidth()/2f, bit.getHeight()/2f);
					}
					// For a 1600x1200 decode, cutH=200, so the square source spans x 200 to 1400
					// at full height before the matrix rotates it. Rectangle mode keeps the whole
					// frame.
					int cutH=(bit.getWidth()-bit.getHeight())/2;
					if(IecCameraActivity.iecCameraActivity.mainView.isRectangle){
						bit=Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), m, true);
					}else{
						bit=Bitmap.createBitmap(bit, cutH, 0, bit.getHeight(), bit.getHeight(), m, true);
					}
					IecCameraActivity.iecCameraActivity.mainView.goToSaveScreen(bit);
					// The flag is cleared only after the bitmap is handed off, so new captures and
					// touch focus wait until processing ends.
					isStartTakePhoto=false;
					IecCameraActivity.iecCameraActivity.mainView.captureRectView.setColor(0x00000000);
					IecCameraActivity.iecCameraActivity.dismissLoading(getHandler());
				}
			}).start();
			
			camera.startPreview();
		}  
	}; 
	
	public void takePicture(){
		if(!isStartTakePhoto&&camera!=null){
			isStartTakePhoto=true;
			IecCameraActivity.iecCameraActivity.mainView.captureRectView.setColor(0xffffffff);
			// With FOCUS_MODE_AUTO the camera focuses first and captures only if focus succeeds. A
			// failed focus clears the flag and resets the rectangle color one second later. Other
			// focus modes capture immediately.
			if(parameters.getFocusMode().equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_AUTO)) {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @SuppressWarnings("deprecation")
					@Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                        	IecCameraActivity.iecCameraActivity.mainView.captureRectView.setColor(0xFF28AEF3);
                        	camera.takePicture(shutterCallback, null, null, pictureCallback);
                        }else{
                        	IecCameraActivity.iecCameraActivity.mainView.captureRectView.setColor(0xff000000);
                        	isStartTakePhoto=false;
                        	new Handler(getContext().getMainLooper()).postDelayed(new Runnable() {
								
								@Override
								public void run() {
									IecCameraActivity.iecCameraActivity.mainView.captureRectView.setColor(0x00ffffff);
								}
							}, 1000);
                        }
                      
                    }
                });
            }else{
            	camera.takePicture(shutterCallback, null, null, pictureCallback);
            }
		}
	}
	public boolean saveBitmapToSd(Context context,Bitmap bitmap, String webAlias) {
		// webAlias is used directly as the file path, and missing parent directories are created.
		// It returns true only when the JPEG compresses at quality 100 and a media scanner
		// connection is started for the file; a null bitmap returns false without touching
		// storage.
		boolean result = false;
		String fileName = webAlias;
		if (bitmap != null) {
			File file = new File(fileName);
			if (!file.exists()) {
				File parents = new File(file.getParent());
				if (!parents.exists()) {
					parents.mkdirs();
				}
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileOutputStream output = null;
			try {
				output = new FileOutputStream(fileName);
				if (output != null) {
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)) {
						MyMediaConnectorClient client = new MyMediaConnectorClient(fileName); 
						MediaScannerConnection scanner = new MediaScannerConnection(context, client); 
						client.setScanner(scanner); 
						scanner.connect(); 
						
						result = true;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// Exceptions from flush or close, including when no stream was opened, are
					// only printed.
					output.flush();
					output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {
		// Every touch is passed to focusOnTouch before the default handling.
		focusOnTouch(event);
		return super.onTouchEvent(event);
	};
	
	public void focusOnTouch(MotionEvent event) {
		// Moves the capture rectangle to the touch point, removes the category layout and
		// schedules hideSystemUI after 500 ms.
		IecCameraActivity.iecCameraActivity.mainView.captureRectView.setCoordinate((int)event.getX(), (int)event.getY());
		
		IecCameraActivity.iecCameraActivity.mainView.removeView(IecCameraActivity.iecCameraActivity.mainView.categoryLayout);
		
		IecCameraActivity.iecCameraActivity.mainView.categoryLayout =null;
		
		new Handler(getContext().getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				IecCameraActivity.iecCameraActivity.hideSystemUI();
			}
		}, 500);
		
		// Only focuses and never captures. The flag clears on either focus outcome, and the
		// rectangle color resets a second later. Modes other than auto clear the flag at once.
		if(!isStartTakePhoto&&camera!=null){
			isStartTakePhoto=true;
			IecCameraActivity.iecCameraActivity.mainView.captureRectView.setColor(0xffffffff);
			if(parameters.getFocusMode().equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_AUTO)) {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                        	IecCameraActivity.iecCameraActivity.mainView.captureRectView.setColor(0xFF28AEF3);
                        	isStartTakePhoto=false;
                        }else{
                        	IecCameraActivity.iecCameraActivity.mainView.captureRectView.setColor(0xff000000);
                        	isStartTakePhoto=false;
                        }
                        new Handler(getContext().getMainLooper()).postDelayed(new Runnable() {
							
							@Override
							public void run() {
								IecCameraActivity.iecCameraActivity.mainView.captureRectView.setColor(0x00ffffff);
							}
						}, 1000);	 
                    }
                });
            }else{
            	isStartTakePhoto=false;
            }
			
		}
	}
	
}
