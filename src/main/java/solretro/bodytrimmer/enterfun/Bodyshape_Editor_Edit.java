/*
 * Hosts a body-shape warp editor: it loads the shared image from
 * Bodyshape_Editor_Home.shape_imagebit and fits it to the on-screen frame. That fitted copy goes
 * into a WarpView, and the user picks one of four tool modes, numbered 0 to 3, that
 * WarpView.setMode receives. Holding the compare button swaps the warped view for the plain
 * ImageView. Saving renders the WarpView to a JPEG in a folder named after the app and opens
 * Bodyshape_Editor_preview with its path. When an interstitial ad is loaded, the save runs from
 * that ad's close callback instead of directly.
 */
package solretro.bodytrimmer.enterfun;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;

public class Bodyshape_Editor_Edit extends Activity implements View.OnClickListener {
	
	 private  File galleryFolder;
	 FrameLayout frameLayout;
	 Bitmap bitmap;
	 
	 ImageButton compareButton;
	 ImageView imageView, insideView, outside;
	 
	 private static String FOLDER_NAME = "";
	 public static int fa;
	 Uri imageUri;
	 String savedPath;
	 String appName;
	 
	private WarpView warpView;
	
	 
	 /**
	  * Mirrors the mode last passed to warpView.setMode: 0 pull, 1 push, 2 move, 3 erase; it
	  * starts at 2 to match the setMode(2) and markTool(R.id.lay_move) calls in onCreate.
	  */
	 int toolMode = 2;
	 /**
	  * Incremented by every tool tap and by each press and release of the compare button;
	  * checkActionCount acts on it.
	  */
	 int actionCount = 0;
	 boolean imageEffectable = false;
	 
	private View toolViews[] = new View[4];
	 File file = null;
	 
	 
	 /**
	  * Captures what the WarpView currently draws by enabling and building its drawing cache. It
	  * creates a Bitmap from that cache before destroying the cache, so the returned image
	  * outlives the cache; saveImage writes this result to disk.
	  */
	 public Bitmap getFrameBitmap(){ 
			warpView.postInvalidate();  
		    warpView.setDrawingCacheEnabled(true); 
		    warpView.buildDrawingCache();
           
		    Bitmap b = Bitmap.createBitmap(warpView.getDrawingCache());
		    warpView.destroyDrawingCache();         
		    return b; 
		}

	 TransparentProgressDialog progressDialog;
		public InterstitialAd mInterstitialAd;
		TextView loadingText;
		String statusText;
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				 WindowManager.LayoutParams.FLAG_FULLSCREEN);
	 setContentView(R.layout.bodyshape_editor_edit);
	 progressDialog = new TransparentProgressDialog(this,R.drawable.spinner);
		loadingText=findViewById(R.id.nativestatus);
		loadingText.setText("LOADING....");
		
		mInterstitialAd=new InterstitialAd(this);
	// The interstitial's listener and ad unit are set up only when Const.isShow is true.
	if(Const.isShow)
	{
		mInterstitialAd.setAdUnitId(AppDetail.ad_inter);
		progressDialog.setTitle("Please Wait.....");
		 AdRequest adRequest = new AdRequest.Builder().build();
		 // Load ads into Interstitial Ads
		 mInterstitialAd.loadAd(adRequest);
		 mInterstitialAd.setAdListener(new AdListener() {
		      public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					Log.e("admob", ""+errorCode);
				
					
				}
			
				public void onAdClosed() {
					// A save requested while an ad was loaded happens here, after the user closes
					// the ad, so the preview opens only once the ad is gone.
					if (saveImage()) {
		 				Toast.makeText(getApplicationContext(), "Image Saved in " + appName, Toast.LENGTH_SHORT).show();
		  
		 			

		 				Intent i=new Intent(getApplicationContext(), Bodyshape_Editor_preview.class);
		 			
		 				i.putExtra("ImagePath", savedPath);
		 				startActivity(i);

		 			} else {
		 				Toast.makeText(getApplicationContext(), "Error in Image Saved ", Toast.LENGTH_SHORT).show();
		 			}
					// Loads a fresh interstitial so the next save can show one again.
					AdRequest adRequest = new AdRequest.Builder().build();
					mInterstitialAd.loadAd(adRequest);
				}
		 		@Override
		 		public void onAdLoaded() {
				}
		       });
		
	}
		
			View adView = findViewById(R.id.adMobView);
			  AdView adMobView = new AdView(this);
			  adMobView.setAdSize(AdSize.SMART_BANNER);
			  adMobView.setAdUnitId(AppDetail.ad_banner);
			  ((RelativeLayout) adView).addView(adMobView);
			  adMobView.loadAd(new AdRequest.Builder().build());
			 
			  adMobView.setAdListener(new AdListener() {
				   
				   @Override
				   public void onAdOpened() {
					   super.onAdOpened();
				   }
				   
				   @Override
				   public void onAdLoaded() {
					   // Hides the "LOADING...." text once the banner has content to show.
					   loadingText.setVisibility(View.GONE);
				   }
				   
				   @Override
				   public void onAdClosed() {
				   }
				   
				   @Override
				   public void onAdFailedToLoad(int errorCode) {
				   }
				   
				   @Override
				   public void onAdLeftApplication() {
				   }
			  });
		
	
			
		 findViewById(R.id.lay_pull).setOnClickListener(this);
		 findViewById(R.id.lay_push).setOnClickListener(this);
		 findViewById(R.id.lay_erase).setOnClickListener(this);
		 findViewById(R.id.lay_move).setOnClickListener(this);
		 findViewById(R.id.btn_restore).setOnClickListener(this);
		 findViewById(R.id.back).setOnClickListener(this);
		 findViewById(R.id.save).setOnClickListener(this);		
	
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 // appName must be set before createFolders runs, because the folder name comes from it.
		 appName = getResources().getString(R.string.app_name);
		 FOLDER_NAME = appName;
		 galleryFolder = createFolders();    
		 imageView = findViewById(R.id.image1);
		 frameLayout = findViewById(R.id.lay_reltv);	
		 warpView = findViewById(R.id.signature_canvas);	 
		 Bitmap homeBitmap = Bodyshape_Editor_Home.shape_imagebit;
		 int _w = homeBitmap.getWidth();
		 int _h = homeBitmap.getHeight();	
		 // Sizes the frame to the source bitmap at first; the delayed task below later replaces
		 // these params with the fitted size.
		 frameLayout.getLayoutParams().height = _h;
		 frameLayout.getLayoutParams().width = _w;	
	
		 frameLayout.post(new FrameTask(this));
		 compareButton = findViewById(R.id.compare);
		 insideView = findViewById(R.id.img_inside);
		 outside = findViewById(R.id.img_outside);
	
		 warpView.setMode(2);
	
		
		 compareButton.setOnTouchListener(new CompareTouchListener(this));
	
		 // Slot order here does not matter to markTool, which matches by view id.
		 toolViews[0] = findViewById(R.id.lay_pull);
		 toolViews[1] = findViewById(R.id.lay_move);
		 toolViews[2] = findViewById(R.id.lay_push);
		 toolViews[3] = findViewById(R.id.lay_erase);
		
		 markTool(R.id.lay_move);
		 add_st();
		 
		bitmap = Bodyshape_Editor_Home.shape_imagebit;
		final Handler handler = new Handler();  
        // The 2 s delay lets the frame be laid out first, since bitmapResize reads
        // frameLayout.getWidth and getHeight, which stay 0 until layout has happened.
        handler.postDelayed(new Runnable() {  
          @Override  
          public void run() {  
           handler.removeCallbacks(this);
           
           Bitmap bitmap1 = bitmapResize();
		 int _w = bitmap1.getWidth();
		 int _h = bitmap1.getHeight();
		 RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(_w, _h);
		 layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		 // The frame and the WarpView both take the fitted bitmap's exact size, and the frame is
		 // centred in its parent.
		 frameLayout.setLayoutParams(layoutParams);
		 warpView.setLayoutParams(new FrameLayout.LayoutParams(_w, _h));
		 warpView.setWarpBitmap(bitmap1);
		  
		 imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		 Bitmap myBitmap = Bodyshape_Editor_Home.shape_imagebit;
		 
		 ExifInterface ei;

		 try {
			 ei = new ExifInterface(String.valueOf(Bodyshape_Editor_Home.shape_imagebit));
			 
			 int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			  
			 Log.e("EXIF", "Exif: " + orientation);
		
			 Matrix matrix = new Matrix();
		
			 if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
		      matrix.postRotate(90);
		   
			 }
			 else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
		      matrix.postRotate(180);
		  
			 }
			 else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
		      matrix.postRotate(270);
		     
			 }
		
			 myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true); // rotating bitmap
		 }
		 	catch (Exception e) {
		
		 }
		// imageView holds the image the compare button reveals; it stays hidden until the first
		// press.
		imageView.setImageBitmap(myBitmap);	   
          }  
        }, 2000); 
	 }
	
	
	 @Override
	 public void onClick(View v) {
	 switch (v.getId()) {
	
	 case R.id.btn_restore: 	 
		 // Restore calls WarpView.initPaints and redraws it.
		 warpView.initPaints();
		 warpView.invalidate();	
	 break;
	 case R.id.save:
		 if (mInterstitialAd.isLoaded()) {
		        // Shows the progress dialog for 1 s before the ad appears; the save itself waits
		        // for onAdClosed.
		        progressDialog.show();
		        
		        Handler handler = new Handler();
		        handler.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		    	      
		            	
		               	mInterstitialAd.show();
		               	
		               	progressDialog.dismiss();
		            }
		        }, 1000);
		   
			  }
		 else
		 {
	
		 	if (saveImage()) {
		 		Toast.makeText(getApplicationContext(), "Image Saved in " + appName, Toast.LENGTH_SHORT).show();
		
		
		
		 		// The preview activity receives the written file's path under the "ImagePath"
		 		// extra.
		 		Intent i=new Intent(this, Bodyshape_Editor_preview.class);
			
		 		i.putExtra("ImagePath", savedPath);
		 		startActivity(i);
		
		 	} else {
		 		Toast.makeText(getApplicationContext(), "Error in Image Saved ", Toast.LENGTH_SHORT).show();
		 	}
		
		 }
	 break;
	 case R.id.back: {
		 onBackPressed();
	 }
	 break;
	 case R.id.lay_pull: {
		 actionCount++;
	 	checkActionCount();
	 	markTool(R.id.lay_pull);
	 	toolMode = 0;
	 	warpView.setMode(0);
	 }break;
	 case R.id.lay_push: {
		 actionCount++;
		 checkActionCount();
		 toolMode = 1;
		 markTool(R.id.lay_push);
		 warpView.setMode(1);
	 }break;
	 case R.id.lay_move: {
		 actionCount++;
		 checkActionCount();
		 toolMode = 2;
		 markTool(R.id.lay_move);
		 warpView.setMode(2);
	 } break;	
	 case R.id.lay_erase: {
	 actionCount++;
	 checkActionCount();	
		 toolMode = 3;
		 markTool(R.id.lay_erase);
		 warpView.setMode(3);	
	 }
	 break;
	 }
	}
	/**
	 * Draws bitmap onto a new bitmap of the same size and config, then puts watermark 10 px in
	 * from the bottom-right corner. An oversized watermark is first scaled down with its aspect
	 * ratio kept. Example: an 800x600 bitmap and a 1000x200 mark give a scaled 800x160 mark drawn
	 * at (-10, 430).
	 */
	private static Bitmap addbit(Bitmap bitmap, Bitmap watermark) {
	 Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
	 float bitmapwid = bitmap.getWidth();
	 float bitmaphit = bitmap.getHeight();
	 float waterwid = watermark.getWidth();
	 float waterhit = watermark.getHeight();
	 float waterratwh = waterwid / waterhit;
	 float waterrathw = waterhit / waterwid;
	 // Width is checked first; the height branch runs only when the width already fits.
	 if (waterwid > bitmapwid) {
		 watermark = Bitmap
				 .createScaledBitmap(watermark,
						 (int) bitmapwid,
						 (int) (bitmapwid * waterrathw), false);
	 }else if (waterhit > bitmaphit) {
		 watermark = Bitmap.createScaledBitmap(
				 watermark, (int) (bitmaphit * waterratwh),(int) bitmaphit, false);
	 }
	 Canvas canvas = new Canvas(result);
	 canvas.drawBitmap(bitmap, 0, 0, null);
	 canvas.drawBitmap(watermark, bitmap.getWidth()-watermark.getWidth()- 10,
			 bitmap.getHeight() - watermark.getHeight() - 10, null);
	 return result;
	}
	
	 /**
	  * Scales bitmap to fit inside the frame while keeping its aspect ratio. Example: a 1000x500
	  * bitmap in an 800x600 frame gives height 500*800/1000 = 400, which is at most 600, so the
	  * result is 800x400. In an 800x300 frame, 400 exceeds 300, so the width becomes 300*800/400 =
	  * 600 and the result is 600x300. Integer division truncates.
	  */
	 public Bitmap bitmapResize() {
		 Bitmap scaled = null;
		
		 int layoutWid = frameLayout.getWidth();
		 int layoutHit = frameLayout.getHeight();
		
		 int bitWid = bitmap.getWidth();
		 int bitHit = bitmap.getHeight();
		
		 if (bitWid >= bitHit){
		
			 int height = (bitHit * layoutWid / bitWid);
			 if(height > layoutHit){	
				 layoutWid = (layoutHit * layoutWid / height) ;	
				 scaled = Bitmap.createScaledBitmap(bitmap, layoutWid, layoutHit, true); 	
			 }
			 else{  
				
	
				 scaled = Bitmap.createScaledBitmap(bitmap, layoutWid, height, true);
				 }
			}
		 else{
	
			 // Portrait images fit by height first, mirroring the landscape branch above.
			 int wid = (bitWid * layoutHit / bitHit);
			 if(wid > layoutWid){	
				 layoutHit = (layoutWid * layoutHit / wid) ;				
				 scaled = Bitmap.createScaledBitmap(bitmap, layoutWid, layoutHit, true);  
			 }else{				
				 scaled = Bitmap.createScaledBitmap(bitmap, wid, layoutHit, true);  
			 }
			}
		 return scaled;  
	 }
	 private void checkActionCount(){
		 // Calls add_st on every fourth counted action (4, 8, 12, ...); the non-zero check keeps
		 // the starting count from matching.
		 if(actionCount != 0 && actionCount%4==0){
				add_st();
			}
	 }
	 private static void add_st() {
	 }
	
	 /**
	  * Marks the view whose id equals resId black and clears the rest. toolViews must be fully
	  * filled first, which is why it is set up before the first call.
	  */
	 private void markTool(int resId) {
		
		 for (int z = 0; z < toolViews.length; z++) {	
			 if(toolViews[z].getId() == resId){
				 toolViews[z].setBackgroundColor(getResources().getColor(android.R.color.black));
			 }
			 else{
				toolViews[z].setBackgroundColor(Color.TRANSPARENT);
			 }
	
		 }
	}
	
	 /**
	  * Writes the rendered WarpView as a JPEG at quality 70 under a timestamped name. It records
	  * its path in savedPath and imageUri, then asks the media scanner to index it. When
	  * galleryFolder is null or missing, file keeps its previous value, which is null before any
	  * save; a null file makes the try fail, so the method returns false.
	  */
	 private boolean saveImage(){
		
		 	if(galleryFolder!=null)
		
		 	if(galleryFolder.exists())
		 {
		 		String fileName = "cameff_"+ System.currentTimeMillis()+".jpg";
		 		file = new File(galleryFolder, fileName);
		 	}	
		 	try {
		 	Bitmap drawingCache = getFrameBitmap();
		 	imageUri = Uri.parse("file://" +file.getPath());
			savedPath = file.getPath();
			imageEffectable = false;
			FileOutputStream out = new FileOutputStream(file);
		 	try {
		 	drawingCache.compress(Bitmap.CompressFormat.JPEG, 70, out);
		 	out.flush();
		 	} finally {
		 	// Closing sits in finally so the stream is closed even if compress or flush throws.
		 	out.close();
		 	}
		 	MediaScannerConnection.scanFile(Bodyshape_Editor_Edit.this, new String[] { file.getAbsolutePath() },
		 	new String[] { "image/jpeg" }, null);
		
		 	return true;
		
		 }catch(Exception e){
		 	e.printStackTrace();
		 }
		 return false;
	}
	 /**
	  * Returns the app-named folder under external storage, creating it when absent. It falls back
	  * to the external storage root if the base directory is null or mkdirs fails.
	  */
	 private File createFolders(){
		 File baseDir;
		 if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.FROYO)
		
			baseDir=Environment.getExternalStorageDirectory();
		
		else
			baseDir=Environment.getExternalStorageDirectory();
		
			if(baseDir == null)
		
		return Environment.getExternalStorageDirectory();
			
		File aviaryFolder = new File(baseDir, appName);		
		
			if(aviaryFolder.exists())
		
		return aviaryFolder;
		 	if(aviaryFolder.mkdirs())
		 	return aviaryFolder;		
		 	return Environment.getExternalStorageDirectory();
	}
	@Override
	 protected void onResume() {	 	
		
	 	super.onResume();
		
	
	 }
	
		 @Override
		 public void onBackPressed() {
		 	
		 	// After the default back handling, the home screen is started explicitly.
		 	super.onBackPressed();
		 	startActivity(new Intent(this,Bodyshape_Editor_Home.class));
		}

	 // Shows the original image while the compare button is held down
	 class CompareTouchListener implements View.OnTouchListener
	 {   final Bodyshape_Editor_Edit main;	      
		 CompareTouchListener(Bodyshape_Editor_Edit main1)
		 {
		 this.main = main1;
		 }    
		 /**
		  * Press shows the plain image and hides the warp view, and release reverses it. Both
		  * events count as actions. Returning true keeps this view receiving the rest of the
		  * gesture.
		  */
		 public final boolean onTouch(View view, MotionEvent motionevent)
		 {
		 switch (motionevent.getAction())
		 {
		
		 default:
		 break;
		
		 case MotionEvent.ACTION_DOWN:
		 main.actionCount++;
		 main.checkActionCount();
		 main.imageView.setVisibility(View.VISIBLE);
		 main.warpView.setVisibility(View.GONE);
		 break;
		
		 case MotionEvent.ACTION_UP:	 
		 main.actionCount++;
		 main.checkActionCount();
		 main.warpView.setVisibility(View.VISIBLE);
		 main.imageView.setVisibility(View.INVISIBLE);
		 break;
		 }
		 return true;
		 }
	 }	  
	 class FrameTask implements Runnable
	 {
		 final Bodyshape_Editor_Edit main;	   
		 public final void run()
		 {	   	    
		 }
		
		 FrameTask(Bodyshape_Editor_Edit main1)
		 {
		 	super();
		 	main = main1;
		 	}
		}
	 class DialogDismissListener
	 	implements android.content.DialogInterface.OnDismissListener
	 {
		 final Bodyshape_Editor_Edit main;
		  
		 public final void onDismiss(DialogInterface dialoginterface)
		 {
		 }
		
		 DialogDismissListener(Bodyshape_Editor_Edit main1)
		 {
		 	super();
		 	main = main1;
		 }
	
	 }
}
