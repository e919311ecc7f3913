/*
 * Renders a live wallpaper frame by frame: a background chosen by preference, a central bitmap
 * that sways after a home screen scroll, six glows that fade in one after another on a repeating
 * frame cycle, and two layers of snowflakes driven by looping translate animations.
 * onSurfaceChanged builds the scale matrices, the vertical offset and the flake lists from the
 * surface size, and drawFrame reads that state. While visible, drawFrame reposts itself through
 * the handler every 25 ms. Offset changes set a target that the drawn horizontal shift eases
 * toward. A date check dims the screen with a notice, and a double tap can open a store page.
 */
package ixsavan.livewallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 汽車・照明・雪を描画するライブ壁紙のエンジン
 */
public final class SnowEngine extends WallpaperService.Engine
		implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		GestureDetector.OnDoubleTapListener, 
		GestureDetector.OnGestureListener {

	/** 設定 */
	private SharedPreferences preferences;
	
	/** ルートライブ壁紙サービス */
	final RootWallpaperService service;
	
	/**
	 * Alpha of each glow for the current frame, recomputed from frameIndex on every drawFrame.
	 */
	int glowAlpha1;
	
	int glowAlpha2;
	
	int glowAlpha3;
	
	int glowAlpha4;
	
	int glowAlpha5;
	
	int glowAlpha6;
	
	/** ハーンドラ */
	private final Handler handler = new Handler();
	
	/** 描画の繰り返し */
	private final Runnable frameCallback = new FrameCallback(this);
	
	/** 期限切れフラグ */
	private int trialExpired = 0;
	
	/** スクリーンはどのデバイス表示？ */
	private int layoutMode;
	
	/** ディスプレイキャンバス表示モード */
	private int displayMode = 1;
	
	/** 背景モード、(1:背景画像,2:白背景,3:壁紙) **/
	private int backgroundType = 1;
	
	/** ジェスチャーDetectorの宣言 */
	private GestureDetector gestureDetector;
	
	/** 雪の数の変数 */
	private int miniSnowCount = 8;
	
	/** 雪の数の変数 */
	private int snowCount = 0;
	
	/** Paintの宣言  */
	private final Paint textPaint = new Paint();
	private final Paint textPaint2 = new Paint();
	private final Paint backgroundPaint = new Paint();

	/** Drawableの宣言*/
	private final Drawable miniSnowDrawable;
	private final Drawable snowDrawable;

    /** List<Drawable>の宣言*/
    private final List<Drawable> miniSnowflakes = new ArrayList<>();
    
    /** List<Drawable>の宣言*/
    private final List<Drawable> snowflakes = new ArrayList<>();
	   
    /** 雪の座標の位置 */
 	private int[][] miniPositions;
 	
 	/** 雪の座標の位置 */
 	private int[][] snowPositions;
    
 	private final Bitmap snowflakeBitmaps[] = new Bitmap[7];
 	
 	/** Bitmapの宣言*/
	private Bitmap backgroundBitmap;
	
	
	/**
	 * Frame counter for the glow cycle; drawFrame increments it before use and wraps it after 55.
	 */
	int frameIndex = 0;
	
	/** Bitmapの宣言*/
	private Bitmap trainBitmap;
	
	/** float変数の宣言 */
	private float offsetX;
	
	/**
	 * Pixel offset last reported by onOffsetsChanged; offsetX moves a tenth of the remaining
	 * distance toward it each frame.
	 */
	private float targetOffsetX;
	
	/**
	 * Vertical shift that centres the scaled background, set by onSurfaceChanged.
	 */
	private float baseY;
	
	/**
	 * One paint per glow so each keeps its own alpha.
	 */
	private final Paint glowPaint1 = new Paint();
	private final Paint glowPaint2 = new Paint();
	private final Paint glowPaint3 = new Paint();
	private final Paint glowPaint4 = new Paint();
	private final Paint glowPaint5 = new Paint();
	private final Paint glowPaint6 = new Paint();
	
	/**
	 * Surface width over background width, times a layout factor; it only sizes the
	 * percentage-based offsets, while bitmaps are scaled by the matrices.
	 */
	float scale = 1;

	/** 画像配列の画像 */
	private final Bitmap glowBitmapsA[] = new Bitmap[10];
	
	/** 画像配列の画像 */
	private final Bitmap glowBitmapsB[] = new Bitmap[10];
	
	/** 画像配列の画像 */
	private final Bitmap spareBitmaps[] = new Bitmap[3];
	
	/**
	 * Single glow image drawn six times with different paints and positions.
	 */
	private final Bitmap lightBitmap;

	private Bitmap wallpaperBitmap;

	/** boolean変数の宣言 */
	private boolean visible;
	
	private int snowDensity;
	
	/**
	 * 1 while the central bitmap sways after an offset change, 0 when it rests; drawFrame sets it
	 * back to 0 after 40 frames.
	 */
	private int swingState = 0;
	
	/**
	 * Degrees added per swaying frame. postRotate composes onto rotationMatrix, and only
	 * onSurfaceChanged resets it, so the visible tilt is the running sum of these values.
	 */
	private float swingAngle = -0.05f;

	private float swingStep = +0.05f;
	
	/**
	 * Counts swaying frames up to 40, then resets to 0.
	 */
	private int swingFrames = 0;
	
	/**
	 * Surface size saved by onSurfaceChanged; drawFrame uses the width for scale and text size.
	 */
	private int surfaceWidth;

	private int surfaceHeight;
	
	/**
	 * Gate for the store intent on double tap; 1 enables it.
	 */
	private int showStoreLink = 1;
	
	/**
	 * Scale matrices rebuilt in onSurfaceChanged for the background, the swaying bitmap (which
	 * also collects rotation) and the glows.
	 */
	private Matrix backgroundMatrix = new Matrix();
	
	private Matrix rotationMatrix = new Matrix();
	
	private Matrix glowMatrix = new Matrix();
	
	private Matrix spareMatrixS = new Matrix();
	
	private Matrix spareMatrixV = new Matrix();
	
	private Matrix spareMatrixW = new Matrix();
	
	private Matrix spareMatrixX = new Matrix();
	
	private int spareCounter = 0;
	
	//---------------------------------------------------------------------
	//リソースと設定の読み込み
	//---------------------------------------------------------------------
	public SnowEngine(RootWallpaperService service, Resources resources) {
		// An engine is an inner class of WallpaperService, so its constructor must be bound to the
		// enclosing service instance this way.
		service.super();
		this.service = service;
		
		//PreferenceListener
		preferences = service.getSharedPreferences(
				"ixsavan.livewallpaper", Context.MODE_PRIVATE);
		preferences.registerOnSharedPreferenceChangeListener(this);
		// Called once directly so both preference values are loaded before any surface callback;
		// the listener only fires on later changes.
		onSharedPreferenceChanged(preferences, null);

		//BitmapFactory
		backgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.back);
		trainBitmap = BitmapFactory.decodeResource(resources, R.drawable.kisha);
		lightBitmap = BitmapFactory.decodeResource(resources, R.drawable.pikari);
		
		//壁紙背景モード用設定
		// The wallpaper used for backgroundType 3 is captured only here.
		wallpaperBitmap = ((BitmapDrawable) this.service.getWallpaper()).getBitmap();
				
		this.service.getResources();
				
		// Every flake wraps one of these two shared drawables; only the animation differs per
		// flake.
		miniSnowDrawable = service.getResources().getDrawable(R.drawable.snowmini);
		snowDrawable = service.getResources().getDrawable(R.drawable.snow);
		// Bounds at intrinsic size anchor each flake at the origin, so the per-flake translate and
		// the animation matrix alone place it.
		miniSnowDrawable.setBounds(0, 0, miniSnowDrawable.getIntrinsicWidth(), miniSnowDrawable.getIntrinsicHeight());
		snowDrawable.setBounds(0, 0, snowDrawable.getIntrinsicWidth(), snowDrawable.getIntrinsicHeight());
	}
	
	
	//---------------------------------------------------------------------
	//1フレームを描画
	//---------------------------------------------------------------------
	final void drawFrame() {
		//アプリの更新日を取得
		String localBaseDir = this.service.getApplicationInfo().publicSourceDir;
		// The installed package file's modification time is the reference day for the check below.
		File localFile = new File(localBaseDir);
		long lastModified = localFile.lastModified();
		
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTimeInMillis(lastModified);
        
        int years = localCalendar.get(Calendar.YEAR);
        int month = localCalendar.get(Calendar.MONTH)+ 1;
        int day = localCalendar.get(Calendar.DAY_OF_MONTH);
        String year = String.valueOf(years);
        String monthOfYear = String.valueOf(month);
        String dayOfMonth = String.valueOf(day);
        if (month < 10){
        	monthOfYear = String.valueOf(0)+String.valueOf(month);
        }
        if (day < 10){
        	dayOfMonth = String.valueOf(0)+String.valueOf(day);
        }
        // Builds a yyyyMMdd number, padding month and day to two digits so the digits line up with
        // the formatted current date.
        long longa = Long.parseLong(year + monthOfYear + dayOfMonth);
        Date today = new Date();
	    SimpleDateFormat longFormat = new SimpleDateFormat("yyyyMMdd");
	    String longb = longFormat.format(today);
        long longc = Long.parseLong(longb);
        long longd = longc - longa;
        // Within one month the difference is the day count: day 5 minus day 3 gives 2 and sets the
        // flag. Once set, the flag stays 1, and the check runs on every frame.
        if(longd > 1) {
        	trialExpired = 1;
        }
        
		SurfaceHolder localSurfaceHolder = getSurfaceHolder();
		// Each locked canvas is paired with unlockCanvasAndPost at the end of this method.
		Canvas localCanvas = localSurfaceHolder.lockCanvas();
		// No canvas while the surface is not valid: nothing is drawn until it changes again.
		if (localCanvas == null) {
			return;
		}
		
		// Eases the drawn offset a tenth of the remaining gap per frame: from 0 toward -300 it
		// goes -30, -57, -81.3 and so on.
		offsetX += (targetOffsetX - offsetX) / 10;
				
		localCanvas.drawColor(Color.BLACK);
		
		int backgroundWidth = backgroundBitmap.getWidth();
		
		if (layoutMode == 0) {
			// With layoutMode 0, a 720-pixel surface and a 480-pixel background, scale is 1.5 ×
			// 780 / 480 = 2.4375.
			scale = (float)((double)surfaceWidth / backgroundWidth) * 780 / 480;
		}
		
		if (layoutMode == 1) {
			scale = (float) ((double)surfaceWidth / backgroundWidth) * 780 / 800;
		}
				
		// Every glow, sway and text position below is a percentage of this width, so they stay
		// aligned with each other; 480 × 2.4375 gives 1170.
		int renderScaleWidth = (int) (backgroundBitmap.getWidth() * this.scale);
		//backgroundType(1:背景画像,2:白背景,3:壁紙)
		if (this.backgroundType == 1) {
			//背景の設定
			localCanvas.save();
            // The background pans at 4/20 of the offset, slower than the central bitmap at 12/20,
            // which gives a parallax effect.
            localCanvas.translate(offsetX * 4 / 20, baseY);
            localCanvas.drawBitmap(backgroundBitmap, backgroundMatrix, backgroundPaint);
            localCanvas.restore();
		} else if (this.backgroundType == 2) {
			localCanvas.drawColor(Color.WHITE);
		} else if (this.backgroundType == 3) {
			localCanvas.save();
            // The wallpaper bitmap is drawn unscaled and moves with the full offset.
            localCanvas.drawBitmap(wallpaperBitmap, offsetX, 0, backgroundPaint);
            localCanvas.restore();
		}
		
		localCanvas.save();
        // Moves the central bitmap at 12/20 of the offset, shifted up and left by 5% of the scaled
        // width (58 pixels for 1170).
        localCanvas.translate(offsetX * 12 / 20 - (renderScaleWidth * 5 / 100), baseY - (renderScaleWidth * 5 / 100));
        
        int trainBitmapWidth = trainBitmap.getWidth();
        
        if (swingState == 1) {
            // Rotates around a point 11/30 of the bitmap width from the corner on both axes, using
            // integer division.
            rotationMatrix.postRotate(swingAngle, (trainBitmapWidth * 11 / 30), (trainBitmapWidth * 11 / 30));
            swingFrames++;
            
            // After 40 swaying frames (at least 1 s at the 25 ms repost), swaying stops and keeps
            // whatever tilt has built up.
            if(swingFrames == 40){
            	swingState = 0;
            	swingFrames = 0;
            }
            
            // Bounces the per-frame angle: starting at -0.05, it rises by 0.05 each frame until it
            // passes 0.3, then falls until it passes -0.3.
            if (swingAngle > 0.3f )
            	 swingStep = -0.05f;
            if (swingAngle < -0.3f )
                 swingStep = 0.05f;
            swingAngle += swingStep; 
            	           
            localCanvas.drawBitmap(trainBitmap, rotationMatrix, backgroundPaint);
        } else if (swingState == 0){
        	
        	// A zero rotation leaves the matrix as it is, so a resting bitmap keeps its last tilt.
        	rotationMatrix.postRotate(0, (trainBitmapWidth * 11 / 30), (trainBitmapWidth * 11 / 30));
        	localCanvas.drawBitmap(trainBitmap, rotationMatrix, backgroundPaint);
        }
        
        localCanvas.restore();
        
        /////////////////////////////////////////////////////////////
        //フレームをカウントして照明を何かのタイミングで点灯
        frameIndex++;
        // Wrapping after 55 gives a 56-frame cycle with values 0 to 55.
        if(frameIndex > 55) {
        	frameIndex = 0;
        }
        
        //照明のパターンA
        localCanvas.save();
        // Glow A ramps up over frames 16 to 19, is full only on frame 20 (the one value between 19
        // and 21), and fades to 0 after frame 25. Each later glow repeats this ramp five frames
        // later, so the six light in turn between frames 16 and 50.
        if(frameIndex == 10) {
        	glowAlpha1 = 0;
        } else if(frameIndex == 16){
        	glowAlpha1 = 50;
        } else if(frameIndex == 17){
        	glowAlpha1 = 100;
        } else if(frameIndex == 18){
        	glowAlpha1 = 150;
        } else if(frameIndex == 19){
        	glowAlpha1 = 230;
        } else if((frameIndex > 19) & (frameIndex < 21)){
        	glowAlpha1 = 255;
        } else if(frameIndex == 21){
        	glowAlpha1 = 230;
        } else if(frameIndex == 22){
        	glowAlpha1 = 250;
        } else if(frameIndex == 23){
        	glowAlpha1 = 150;
        } else if(frameIndex == 24){
        	glowAlpha1 = 100;
        } else if(frameIndex == 25){
        	glowAlpha1 = 50;
        } else {
        	glowAlpha1 = 0;
        }
        glowPaint1.setAlpha(glowAlpha1);
        // Glows shift by the same 4/20 of the offset as the background, so they stay over the same
        // spot. For 1170, 27% and 40% give 315 and 468.
        localCanvas.translate(offsetX * 4 / 20 + (renderScaleWidth * 27 / 100), (renderScaleWidth * 40 / 100));
        localCanvas.drawBitmap(lightBitmap, glowMatrix, glowPaint1);
        localCanvas.restore();
        
      //照明のパターンB
        localCanvas.save();
        if(frameIndex == 15) {
        	glowAlpha2 = 0;
        } else if(frameIndex == 21){
        	glowAlpha2 = 50;
        } else if(frameIndex == 22){
        	glowAlpha2 = 100;
        } else if(frameIndex == 23){
        	glowAlpha2 = 150;
        } else if(frameIndex == 24){
        	glowAlpha2 = 230;
        } else if((frameIndex > 24) & (frameIndex < 26)){
        	glowAlpha2 = 255;
        } else if(frameIndex == 26){
        	glowAlpha2 = 230;
        } else if(frameIndex == 27){
        	glowAlpha2 = 250;
        } else if(frameIndex == 28){
        	glowAlpha2 = 150;
        } else if(frameIndex == 29){
        	glowAlpha2 = 100;
        } else if(frameIndex == 30){
        	glowAlpha2 = 50;
        } else {
        	glowAlpha2 = 0;
        }
        glowPaint2.setAlpha(glowAlpha2);
        localCanvas.translate(offsetX * 4 / 20 + (renderScaleWidth * 16 / 100), (renderScaleWidth * 30 / 100));
        localCanvas.drawBitmap(lightBitmap, glowMatrix, glowPaint2);
        localCanvas.restore();
        
      //照明のパターンC
        localCanvas.save();
        if(frameIndex == 20) {
        	glowAlpha3 = 0;
        } else if(frameIndex == 26){
        	glowAlpha3 = 50;
        } else if(frameIndex == 27){
        	glowAlpha3 = 100;
        } else if(frameIndex == 28){
        	glowAlpha3 = 150;
        } else if(frameIndex == 29){
        	glowAlpha3 = 230;
        } else if((frameIndex > 29) & (frameIndex < 31)){
        	glowAlpha3 = 255;
        } else if(frameIndex == 31){
        	glowAlpha3 = 230;
        } else if(frameIndex == 32){
        	glowAlpha3 = 250;
        } else if(frameIndex == 33){
        	glowAlpha3 = 150;
        } else if(frameIndex == 34){
        	glowAlpha3 = 100;
        } else if(frameIndex == 35){
        	glowAlpha3 = 50;
        } else {
        	glowAlpha3 = 0;
        }
        glowPaint3.setAlpha(glowAlpha3);
        localCanvas.translate(offsetX * 4 / 20 + (renderScaleWidth * 38 / 100), (renderScaleWidth * 66 / 100));
        localCanvas.drawBitmap(lightBitmap, glowMatrix, glowPaint3);
        localCanvas.restore();
        
      //照明のパターンD
        localCanvas.save();
        if(frameIndex == 25) {
        	glowAlpha4 = 0;
        } else if(frameIndex == 31){
        	glowAlpha4 = 50;
        } else if(frameIndex == 32){
        	glowAlpha4 = 100;
        } else if(frameIndex == 33){
        	glowAlpha4 = 150;
        } else if(frameIndex == 34){
        	glowAlpha4 = 230;
        } else if((frameIndex > 34) & (frameIndex < 36)){
        	glowAlpha4 = 255;
        } else if(frameIndex == 36){
        	glowAlpha4 = 230;
        } else if(frameIndex == 37){
        	glowAlpha4 = 250;
        } else if(frameIndex == 38){
        	glowAlpha4 = 150;
        } else if(frameIndex == 39){
        	glowAlpha4 = 100;
        } else if(frameIndex == 40){
        	glowAlpha4 = 50;
        } else {
        	glowAlpha4 = 0;
        }
        glowPaint4.setAlpha(glowAlpha4);
        localCanvas.translate(offsetX * 4 / 20 + (renderScaleWidth *  8 / 100), (renderScaleWidth * 43 / 100));
        localCanvas.drawBitmap(lightBitmap, glowMatrix, glowPaint4);
        localCanvas.restore();
        
      //照明のパターンE
        localCanvas.save();
        if(frameIndex == 30) {
        	glowAlpha5 = 0;
        } else if(frameIndex == 36){
        	glowAlpha5 = 50;
        } else if(frameIndex == 37){
        	glowAlpha5 = 100;
        } else if(frameIndex == 38){
        	glowAlpha5 = 150;
        } else if(frameIndex == 39){
        	glowAlpha5 = 230;
        } else if((frameIndex > 39) & (frameIndex < 41)){
        	glowAlpha5 = 255;
        } else if(frameIndex == 41){
        	glowAlpha5 = 230;
        } else if(frameIndex == 42){
        	glowAlpha5 = 250;
        } else if(frameIndex == 43){
        	glowAlpha5 = 150;
        } else if(frameIndex == 44){
        	glowAlpha5 = 100;
        } else if(frameIndex == 45){
        	glowAlpha5 = 50;
        } else {
        	glowAlpha5 = 0;
        }
        glowPaint5.setAlpha(glowAlpha5);
        localCanvas.translate(offsetX * 4 / 20 + (renderScaleWidth * 58 / 100), (renderScaleWidth * 44 / 100));
        localCanvas.drawBitmap(lightBitmap, glowMatrix, glowPaint5);
        localCanvas.restore();
        
      //照明のパターンF
        localCanvas.save();
        if(frameIndex == 35) {
        	glowAlpha6 = 0;
        } else if(frameIndex == 41){
        	glowAlpha6 = 50;
        } else if(frameIndex == 42){
        	glowAlpha6 = 100;
        } else if(frameIndex == 43){
        	glowAlpha6 = 150;
        } else if(frameIndex == 44){
        	glowAlpha6 = 230;
        } else if((frameIndex > 44) & (frameIndex < 46)){
        	glowAlpha6 = 255;
        } else if(frameIndex == 46){
        	glowAlpha6 = 230;
        } else if(frameIndex == 47){
        	glowAlpha6 = 250;
        } else if(frameIndex == 48){
        	glowAlpha6 = 150;
        } else if(frameIndex == 49){
        	glowAlpha6 = 100;
        } else if(frameIndex == 50){
        	glowAlpha6 = 50;
        } else {
        	glowAlpha6 = 0;
        }
        glowPaint6.setAlpha(glowAlpha6);
        localCanvas.translate(offsetX * 4 / 20 + (renderScaleWidth * 22 / 100), (renderScaleWidth * 62 / 100));
        localCanvas.drawBitmap(lightBitmap, glowMatrix, glowPaint6);
        localCanvas.restore();
       
		//試用期限切れの表示
        ///////////////////////////////////////////////////////////
		int textSize = (surfaceWidth * 9 / 100);
		if(trialExpired == 1) {
			  this.textPaint.setAntiAlias(true);
			  this.textPaint.setTextSize(textSize);
			  this.textPaint.setColor(Color.argb(255,255,255,255));
			  localCanvas.save();
			  // A mostly opaque black wash (alpha 220) dims everything drawn so far before the
			  // notice text.
			  localCanvas.drawColor(Color.argb(220,0,0,0));          
			  localCanvas.drawText("Trial END",renderScaleWidth * 1 / 100,(renderScaleWidth * 20 / 100),this.textPaint);
		        localCanvas.drawText("Get full ver(DoubleTap!)", (renderScaleWidth * 1 / 100), (renderScaleWidth * 30 / 100), this.textPaint);
		        localCanvas.drawText("SL*Christmas", (renderScaleWidth * 1 / 100), (renderScaleWidth * 40 / 100), this.textPaint);
		        localCanvas.drawText("製品版を購入", (renderScaleWidth * 1 / 100), (renderScaleWidth * 55 / 100), this.textPaint);
		        localCanvas.drawText("(画面をダブルタップ！)", (renderScaleWidth * 1 / 100), (renderScaleWidth * 65 / 100), this.textPaint);
			  localCanvas.save();
		}
		
		//背景に繁栄させる雪の設定
		for (int i = 0; i < miniSnowCount; i++) {
		    {
		        // Small flakes are drawn above the scene and the notice. These loops rely on
		        // onSurfaceChanged having filled each list with exactly miniSnowCount or snowCount
		        // entries.
		        Drawable drawable = miniSnowflakes.get(i);
		        localCanvas.save();
		        localCanvas.translate(miniPositions[i][0],miniPositions[i][1]);
		        drawable.draw(localCanvas);
		        localCanvas.restore();
		    }
		}
		for (int i = 0; i < snowCount; i++) {
		    {
		        Drawable drawable = snowflakes.get(i);
		        localCanvas.save();
		        localCanvas.translate(snowPositions[i][0],snowPositions[i][1]);
		        drawable.draw(localCanvas);
		        localCanvas.restore();
		    }
		}
		// Posts the frame, then replaces any pending callback with one due in 25 ms while visible,
		// so at most one frame is queued.
		localSurfaceHolder.unlockCanvasAndPost(localCanvas);
		this.handler.removeCallbacks(this.frameCallback);
		if (this.visible) {
			this.handler.postDelayed(this.frameCallback, 25L);
		}
		return;
	}

	//---------------------------------------------------------------------
	//サーフェスの設定
	//---------------------------------------------------------------------
	public final void onCreate(SurfaceHolder holder) {
		super.onCreate(holder);
		setTouchEventsEnabled(true);
		// Touches reach this detector through onTouchEvent; the engine is both its gesture
		// listener and its double-tap listener.
		gestureDetector = new GestureDetector(this);
		
		// Flags on the service that FrameCallback reads: preview keeps frames going in preview,
		// and drawRequested starts false until an offset change.
		this.service.preview = isPreview();
		this.service.drawRequested = false;
	}

	//---------------------------------------------------------------------
	//壊された場合の設定
	//---------------------------------------------------------------------
	public final void onDestroy() {
		super.onDestroy();
		this.handler.removeCallbacks(this.frameCallback);
		this.preferences.unregisterOnSharedPreferenceChangeListener(this);
		// The flag lives on the service, so callbacks of other engines of this service also see
		// it.
		if (this.service.preview)
			this.service.drawRequested = true;
	}

	public final boolean onDoubleTap(MotionEvent event) {
		return false;
	}

	//---------------------------------------------------------------------
	//タッチされた場合の設定
	//---------------------------------------------------------------------
	public final boolean onDoubleTapEvent(MotionEvent event) {
		
		// With showStoreLink at 1, opens the store details page through ACTION_VIEW.
		if(showStoreLink == 1) {
			Intent localIntent = new Intent(Intent.ACTION_VIEW);
			// A new task is needed to start an activity from a service context.
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			localIntent.setData(Uri.parse("market://details?id=sl_christmas.livewallpaper"));
			this.service.startActivity(localIntent);
		}
		
		return false;
	}

	public final boolean onDown(MotionEvent event) {
		return false;
	}

	public final boolean onFling(MotionEvent e1,
			MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public final void onLongPress(MotionEvent event) {
	}

	//---------------------------------------------------------------------
	//壁紙のオフセットが変わった場合
	//---------------------------------------------------------------------
	public final void onOffsetsChanged(float xOffset, float yOffset,
			float xOffsetStep, float yOffsetStep, int xPixels, int yPixels) {
		// xPixels is only the target; drawFrame eases offsetX toward it over the following frames.
		this.targetOffsetX = xPixels;
		// Each offset change turns swaying on; swingFrames is not reset here, so a swing already
		// running still ends at its 40th frame.
		swingState = 1;
		this.drawFrame();

		// Outside preview, setting drawRequested lets FrameCallback keep redrawing while the eased
		// offset settles.
		if (!this.service.preview) {
			this.service.drawRequested = true;
		}
		return;
	}

	public final boolean onScroll(MotionEvent e1,
			MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	//---------------------------------------------------------------------
	//設定を変更する処理
	//---------------------------------------------------------------------
	public final void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences,
			String key) {
		// Reads both values from the engine's own preferences, whatever key was passed. Missing
		// entries default to 1 and 2, and a non-numeric string throws NumberFormatException.
		this.backgroundType = Integer.parseInt(preferences.getString(this.service.getResources().getString(R.string.preference_key), "1"));
        this.snowDensity = Integer.parseInt(preferences.getString(this.service.getResources().getString(R.string.preference_key_2), "2"));
	}

	public final void onShowPress(MotionEvent event) {
	}

	public final boolean onSingleTapConfirmed(MotionEvent event) {
		return false;
	}

	public final boolean onSingleTapUp(MotionEvent event) {
		return true;
	}

	//---------------------------------------------------------------------
	//サーフェスの画面サイズのスケールの調整
	//---------------------------------------------------------------------
	public final void onSurfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);
		// Portrait fits the background width to the surface, then enlarges the background and the
		// central bitmap by 1.2 and the glows by 1.4. A 720 surface over 480 gives 1.5, scaled to
		// 1.8.
		if(width < height) {
			float backgroundWidth = this.backgroundBitmap.getWidth();
			float backgroundHeight = this.backgroundBitmap.getHeight();
			float scale = width / backgroundWidth;
			float renderHeight = scale * backgroundHeight * 12 / 10;
			
			this.backgroundMatrix.reset();
			this.backgroundMatrix.setScale(scale * 12/ 10, scale * 12/ 10);
					
			this.rotationMatrix.reset();
			this.rotationMatrix.setScale(scale * 12/ 10, scale * 12/ 10);
			
			//動く照明用のスケール
			this.glowMatrix.reset();
			this.glowMatrix.setScale(scale * 14/ 10, scale * 14/ 10);
			
			// Centres the enlarged background vertically; this is negative when the background is
			// taller, e.g. height 1280 and rendered height 1440 give -80.
			this.baseY = ((height - renderHeight) / 2);
		}
		// Landscape scales from height over background width instead, with factors 1.8, 1.3 and
		// 1.4. A square surface matches neither branch and keeps the previous matrices and baseY.
		if(width > height) {
			float backgroundWidth = this.backgroundBitmap.getWidth();
			float backgroundHeight = this.backgroundBitmap.getHeight();
			float scale = height / backgroundWidth;
			float renderHeight = scale * backgroundHeight * 18 / 10;
			
			this.backgroundMatrix.reset();
			this.backgroundMatrix.setScale(18 * scale / 10, 18 * scale / 10);
					
			this.rotationMatrix.reset();
			this.rotationMatrix.setScale(13 * scale / 10, 13 * scale / 10);

			//動く照明用のスケール
			this.glowMatrix.reset();
			this.glowMatrix.setScale(scale * 14/ 10, scale * 14/ 10);
			
			this.baseY = ((height - renderHeight) / 2);
		}
		
		//乱数生成
        Random generator = new Random();
        LinearInterpolator interpolator = new LinearInterpolator();
        if(snowDensity == 2){
        	miniSnowCount = 6;
        }
        if(snowDensity == 1){
        	miniSnowCount = 20;
        }
        snowCount = 4;
        // Flake counts come from the longer side: 1280 gives 42 small and 32 large flakes.
        miniSnowCount = (Math.max(width, height) / 30);
        snowCount = (Math.max(width, height) / 40);
        
        // Arrays and lists are rebuilt right after the counts, so their sizes match what drawFrame
        // loops over.
        miniPositions = new int[miniSnowCount][];
        snowPositions = new int[snowCount][];
        
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        
        // Clearing drops the previous flakes and their animations on every surface change.
        this.miniSnowflakes.clear();
        this.snowflakes.clear();
        
        for (int i = 0; i < miniSnowCount; i++) {

            // Create animation
            Animation animation = new TranslateAnimation(-100, generator.nextInt(height) + width + 100, -300, height * 2+100);
            // Duration is 6 to 16 times the height in ms: for height 1280, between 7.68 s and
            // about 20.5 s.
            animation.setDuration(height * 6 + generator.nextInt(height * 10));
            animation.setRepeatCount(Animation.INFINITE);
            // getTransformation needs an initialized animation; the sizes passed here do not
            // change absolute translate values.
            animation.initialize(10, 10, 10, 10);
            animation.setInterpolator(interpolator);
            
            // nextInt needs a positive bound, so the surface must be wider than 30 pixels.
            miniPositions[i] = new int[]{generator.nextInt(width-30), -30};
    		this.miniSnowflakes.add( new AnimatedDrawable(miniSnowDrawable, animation));
    		// A random start delay of up to 20 times the height in ms staggers the flakes;
    		// startNow sets the start to the current animation time.
    		animation.setStartOffset(generator.nextInt(height * 20));
            animation.startNow();
        }
        for (int j = 0; j < snowCount; j++) {

            // Create animation
            Animation animation = new TranslateAnimation(-200, generator.nextInt(height) + width + 100, -300, height * 4+100);
            animation.setDuration(height * 6 + generator.nextInt(height * 10));
            animation.setRepeatCount(Animation.INFINITE);
            animation.initialize(10, 10, 10, 10);
            animation.setInterpolator(interpolator);
            
            snowPositions[j] = new int[]{generator.nextInt(width-30), -30};
    		this.snowflakes.add( new AnimatedDrawable(snowDrawable, animation));
    		animation.setStartOffset(generator.nextInt(height * 20));
            animation.startNow();
        }
		
		// Preferences are re-read and a frame is drawn at once with the new layout.
		this.onSharedPreferenceChanged(this.preferences,  null);
		this.drawFrame();
		return;
	}

	//---------------------------------------------------------------------
	//サーフェス作成時の処理
	//---------------------------------------------------------------------
	public final void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
	}

	public final void onSurfaceDestroyed(SurfaceHolder holder) {
		super.onSurfaceDestroyed(holder);
		// Stops the loop; drawing resumes only on a later visibility or offset callback.
		this.visible = false;
		this.handler.removeCallbacks(this.frameCallback);
		return;
	}

	public final void onTouchEvent(MotionEvent event) {
		// Only double-tap events trigger an action; the other gesture callbacks do nothing.
		this.gestureDetector.onTouchEvent(event);
	}

	//---------------------------------------------------------------------
	//表示状態が変わった場合
	//---------------------------------------------------------------------
	public final void onVisibilityChanged(boolean visible) {
		// Becoming visible draws at once, which also restarts the 25 ms loop; hiding cancels the
		// queued frame.
		this.visible = visible;
		if (visible) {
			drawFrame();
		} else {
			this.handler.removeCallbacks(this.frameCallback);
		}
		return;
	}
}
