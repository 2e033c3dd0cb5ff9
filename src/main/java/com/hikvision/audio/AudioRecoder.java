/*
 * Captures 16-bit mono PCM from the microphone with AudioRecord, encodes each captured block
 * through the given AudioCodec and hands the encoded bytes to a registered callback. startRecord
 * builds the recorder and encoder when the state is RELEASE. stopRecord only halts sampling, so a
 * later startRecord restarts the same recorder, and closeRecord releases it and returns to
 * RELEASE. After the first read in startRecord, reads happen in onPeriodicNotification, which the
 * platform calls every mPeriodInFrames frames; the state, buffers and callbacks are shared by
 * these methods.
 */
package com.hikvision.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

class AudioRecoder implements AudioRecord.OnRecordPositionUpdateListener {
    private final boolean DEBUG = false;
    private final String TAG = "AudioRecoder";

    private  int mSampleRateInHz = 8000;             //默认的录音采样率
    private final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;    //设置录音回放的声道为单声道 
    private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Defaults before initAudioFormat runs: 8000/25 = 320 frames per notification (40 ms), and at
	 * 2 bytes per 16-bit mono frame the buffer is 640 bytes; initAudioFormat overwrites both.
	 */
	private int mPeriodInFrames = (mSampleRateInHz/25)*1; //每40ms通知一次buffer
    private int mBuffLen = mPeriodInFrames*2;  //buff的长度
    private AudioRecord mAudioRecorder = null;  
    private byte[] mAudioBuffer = null;
    private AudioEngineCallBack.RecordDataCallBack mDataCallBack = null;
    private AudioEngineCallBack.CaptureDataCallBack mCapDataCallBack = null;
    
	private byte[] mEncOutBuffer = null;
	private int mEncOutBufferSize = mPeriodInFrames*2;
    private AudioCodec mAudioCodec = null;
    
    private final int RECORD_STATUS_START = 0x00;
    private final int RECORD_STATUS_STOP = 0x01;
    private final int RECORD_STATUS_RELEASE = 0x02;
    /**
     * RELEASE means no recorder exists, STOP keeps recorder and encoder without sampling, START
     * means sampling and periodic reads are active.
     */
    private int mRecordState = RECORD_STATUS_RELEASE;

    public AudioRecoder(AudioCodec audioCodec){
    	mAudioCodec = audioCodec;
    }
    
    /**
     * @function 开始录音
     * @param audioType [i] 音频类型，支持UDP和D1音频
     */ 
    public int startRecord(int audioType) {
    	int nRet;
    	
    	// A second start while recording returns an error code and changes nothing.
    	if(mRecordState == RECORD_STATUS_START) {
            return -2147483644;
    	}
    	
    	// Recorder, buffers and encoder are created only from RELEASE; from STOP they are reused
    	// as they are.
    	if (mRecordState == RECORD_STATUS_RELEASE) {
    		// Must run first because it sets the sample rate, period and buffer lengths that the
    		// lines below use.
    		initAudioFormat(audioType);

            //录音参数设置
            int bufferSize = AudioRecord.getMinBufferSize(mSampleRateInHz,
                    CHANNEL_CONFIG, AUDIO_FORMAT);
            
        	//设置录音参数，包括音频源、采样率、通道、采样位宽、缓冲区大小
        	mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRateInHz,
        		   CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize);
        	
           if(mAudioRecorder == null) {
        	   Log.e(TAG, "mAudioRecorder is null!");
        	   return Integer.MIN_VALUE;
           }

    		//分配录音使用的内存空间
		mAudioBuffer = new byte[mBuffLen];
		if(mAudioBuffer == null) {
			Log.e(TAG, "To new AudioBuffer failed!");	
	        mAudioRecorder = null;
	    	return -2147483646;
		}
    		
		//设置录音回调函数，每mPeriodInFrames帧通知一次
	        mAudioRecorder.setRecordPositionUpdateListener(this); 
	        // The period is in frames; with the 320-byte buffers set by initAudioFormat it is 160
	        // frames, one buffer of 16-bit samples, so each notification reads one block.
	        mAudioRecorder.setPositionNotificationPeriod(mPeriodInFrames); 
    		
	        //打开音频编码器
    		nRet = mAudioCodec.openAudioEncoder(audioType);
    		// On encoder failure the new recorder is released and the state stays RELEASE, so the
    		// next start rebuilds everything.
    		if(nRet != 0) {
    			mAudioRecorder.setRecordPositionUpdateListener(null);
    			mAudioRecorder.release();
    			mAudioRecorder = null;
    			return nRet;
    		}
    		
    		mEncOutBuffer = new byte[mEncOutBufferSize];
    	}
    	
    	mAudioRecorder.startRecording();
    	//主动读取一次,以后的读取在setPositionNotificationPeriod设置的回调中进行
    	int n = mAudioRecorder.read(mAudioBuffer, 0, mAudioBuffer.length);
    	// The state becomes START only if this first read succeeds. Otherwise the recorder is
    	// stopped again, and released if it was created here.
    	if(n<0) {
    		nRet = -2147483632;
    		mAudioRecorder.stop();
    		if(mRecordState == RECORD_STATUS_RELEASE) {
    			mAudioRecorder.setRecordPositionUpdateListener(null);
    			mAudioRecorder.release();
    			mAudioRecorder = null;
    		}
        }
        else
        {
        	Log.i(TAG, "start record");
        	mRecordState = RECORD_STATUS_START;
        	nRet = 0;
        }
    	
    	return nRet;
    }
   
    /**
     * @function  停止录音
     */ 
    public synchronized int stopRecord() {
    	int result = 0;
    	// Only an active recording can be stopped; the recorder stays allocated so startRecord can
    	// resume without rebuilding it.
    	if(mRecordState != RECORD_STATUS_START) {
    		result = -2147483644;
    		return result;
    	}

    	//暂停录音采样
    	if(mAudioRecorder != null) {
    		mAudioRecorder.stop();
    		Log.i(TAG, "stop record");
    	}
    	mRecordState = RECORD_STATUS_STOP;
    	
        return result;
    }

    /**
     * @function 停止并释放录音
     */ 
    public synchronized int closeRecord() {
    	int result = 0;
    	if(mRecordState == RECORD_STATUS_RELEASE) {
    		result = -2147483646;
    		return result;
    	}

    	if(mAudioRecorder != null) {
    		mAudioRecorder.stop();
    		mAudioRecorder.setRecordPositionUpdateListener(null);
		mAudioRecorder.release();
		mAudioRecorder = null;
    	}
    	
    	// Only the encoded-data callback is cleared; the capture callback stays registered.
    	mDataCallBack = null;
    	mEncOutBuffer = null;
    	mRecordState = RECORD_STATUS_RELEASE;
    	
        return result;
    }
    
	@Override
	public void onMarkerReached(AudioRecord recorder) {
	}

	/**
	 * @function 周期回调中读取录音数据并编码
	 */ 
	@Override
	public synchronized void onPeriodicNotification(AudioRecord recorder) {
		// Notifications may still arrive after stop or close, so reads happen only while
		// recording.
		if(mRecordState != RECORD_STATUS_START || null == recorder) {
			return;
		}
		long time1=System.currentTimeMillis();
		int nReadBytes = recorder.read(mAudioBuffer, 0, mAudioBuffer.length); 
		long time2=System.currentTimeMillis();
		long time=time2-time1;
		Log.d(TAG,"readBytes = "+nReadBytes +" cost time "+time);
        // A zero or negative result from read drops this period.
        if (nReadBytes <= 0) {
        	return;
        }

        // The raw PCM callback and encoding both run only while an encoded-data callback is
        // registered.
        if(mDataCallBack != null) {
        	if (null != mCapDataCallBack) {
				mCapDataCallBack.onCaptureDataCallBack(mAudioBuffer, nReadBytes);
			}

	    	int encOutSize = mAudioCodec.encodeAudioData(mAudioBuffer, nReadBytes, mEncOutBuffer);
	    	if(encOutSize > 0)
	    		mDataCallBack.onRecordDataCallBack(mEncOutBuffer, encOutSize);
        }
	}

    /**
	 * @function 设置录音数据回调函数---音频编码数据
	 * @param dataCbf [i] 录音数据回调函数指针
	 */ 
	public synchronized void setAudioDataCallBack(AudioEngineCallBack.RecordDataCallBack dataCbf) {
       	mDataCallBack = dataCbf;
	}
    
	public synchronized void setAudioDataCallBack(AudioEngineCallBack.CaptureDataCallBack dataCbf) {
       	mCapDataCallBack = dataCbf;
	}
    
	/**
	 * Types 3 and 6 use 16000 Hz, types 1, 2 and 4 use 8000 Hz; any other type returns false with
	 * no field changed.
	 */
	protected boolean initAudioFormat(int audioType) {
		boolean bRet = true;
		int encoderBufSize = 320;
		
		if(3 == audioType) {
			mSampleRateInHz = 16000; 
			encoderBufSize = 320;
		}
		else if(2 == audioType 
				|| 1 == audioType) {
			mSampleRateInHz = 8000; 
	        encoderBufSize = 320;	
		}
		else if(6 == audioType) {
			mSampleRateInHz = 16000; 
	        encoderBufSize = 320;	
		}
		else if(4 == audioType) {
			mSampleRateInHz = 8000; 
			encoderBufSize = 320;
		}
		else {
			bRet = false;
			return bRet;
		}
		
		// 320 bytes gives 160 frames per period: 10 ms at 16000 Hz or 20 ms at 8000 Hz.
		mPeriodInFrames = (encoderBufSize/2); //每个通知周期的帧数，对应一个buffer的16bit采样
		mBuffLen = encoderBufSize;  //buff的长度
		mEncOutBufferSize = encoderBufSize;
		// Type 6 gets a 2048-byte encoder output buffer and a 159-frame period, one frame short of
		// a full 320-byte block.
		if(6 == audioType) {
			mEncOutBufferSize = 2048;
			mPeriodInFrames = mPeriodInFrames -1;
		}

		return bRet;
	}
}
