package net.rbgrn.android.glwallpaperservice;

import android.util.Log;

import com.talvalia.system.DebugLog;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/* *******************************************************************************
 * ConfigChooser intakes and confines possible EGL configurations
 * and finds the closest one it can to what has been specified
 **********************************************************************************
 */
class ConfigChooser {
	
	private static final String TAG = ConfigChooser.class.getSimpleName();
	
    EGL10 megl;
    EGLDisplay mdisplay;
    int mdepthSize;
    
    int mbpp;
    
    int[] rgbad; 	// red, green, blue, alpha, depth
    
    private static int[] mValue = new int[1];  
    
    // strict configurations
    int[] num_config;
    EGLConfig[] configs; 

    // slow configurations, used as fall back.
    EGLConfig[] slow_configs;
    int[] slow_num_config;
    
    /* ****************************************************************************
     * Constructor, preps configs and slow_configs
     ******************************************************************************
     */
    public ConfigChooser(EGL10 set_megl, EGLDisplay set_mdisplay, int bpp, int depthSize)
	{		
		megl = set_megl;
		mdisplay = set_mdisplay;
		
		mbpp = bpp;
		mdepthSize = depthSize;
		
		update(bpp, depthSize);
		
    	int[] mConfigSpec = new int[]
    		{
    		 EGL10.EGL_RED_SIZE, 4,
    		 EGL10.EGL_GREEN_SIZE, 4,
    		 EGL10.EGL_BLUE_SIZE, 4,
    		 EGL10.EGL_ALPHA_SIZE, 0,
    		 EGL10.EGL_DEPTH_SIZE, (depthSize>0) ? 16 : 0,
             EGL10.EGL_NONE,
             EGL10.EGL_NONE,        // padding for slow config spec
             EGL10.EGL_NONE,        // padding for slow config spec
             EGL10.EGL_NONE
    		};

        int[] slowconfig_spec = mConfigSpec.clone();
        // The slow spec is a copy of the strict one with the strict terminator and the first
        // padding slot overwritten; the EGL_NONE after them ends the list.
        slowconfig_spec[mConfigSpec.length - 4] = EGL10.EGL_CONFIG_CAVEAT;  // slowconfig flag1
        slowconfig_spec[mConfigSpec.length - 3] = EGL10.EGL_SLOW_CONFIG;    // slowconfig flag2
        
        num_config = new int[1];
        // The first call passes a null array and only fills num_config with the match count. The
        // second call fills an array of exactly that size. A count of zero gives an empty array.
        megl.eglChooseConfig(mdisplay, mConfigSpec, null, 0, num_config);
        configs = new EGLConfig[num_config[0]];        
        megl.eglChooseConfig(mdisplay, mConfigSpec, configs, num_config[0], num_config);
        
        slow_num_config = new int[1];
        megl.eglChooseConfig(mdisplay, slowconfig_spec, null, 0, slow_num_config);
        slow_configs = new EGLConfig[slow_num_config[0]];        
        megl.eglChooseConfig(mdisplay, slowconfig_spec, slow_configs, slow_num_config[0], slow_num_config);
        
        // Every config whose id is also in slow_configs is removed from configs, so the two lists
        // never share an EGL_CONFIG_ID.
        for (int i=0; i<slow_num_config[0]; i++) {
            cut(configs, num_config, slow_configs[i]);
        }
    
        Log.d(TAG, "quick: " + num_config[0] + ", slow: " + slow_num_config[0]);
	}
    
    /**
     * Removes every entry whose EGL_CONFIG_ID equals that of cut_config and keeps the order of the
     * rest. Only array_num[0] shrinks, so slots past it hold stale references. A failed id lookup
     * yields -1, which matches any other failed lookup.
     */
    void cut(EGLConfig[] array, int[] array_num, EGLConfig cut_config) {
        int id = id(cut_config);
        int i = 0;
        while (i < array_num[0]) {
            if (id != id(array[i])) {
                i++;
                continue;
            }
            // remove the match and re-check the element shifted into slot i
            array_num[0]--;
            for (int j=i; j<array_num[0]; j++) {
                array[j] = array[j+1];
            }
        }
    }
    
    int id(EGLConfig config) {
        // EGL_CONFIG_ID is unique among a display's configurations.
        return findConfigAttrib(megl, mdisplay, config, EGL10.EGL_CONFIG_ID, -1);
    }

    /* ****************************************************************************
     * update
     * 
     * (if needed) updates desired rgbad values
     ******************************************************************************
     */    
    void update(int bpp, int depthSize)
    {
    	DebugLog.v(TAG, "update bpp: "+bpp);

    	// Any bpp other than 16, 24 or 32 leaves rgbad unchanged, which is still null if no
    	// earlier call set it.
    	if(bpp==16){
	    	rgbad = new int[] {5, 6, 5, 0, depthSize};
    	}else if(bpp==24){
	    	rgbad = new int[] {8, 8, 8, 0, depthSize};
    	}else if(bpp==32){
	    	rgbad = new int[] {8, 8, 8, 8, depthSize};
    	}
    }

    /* ****************************************************************************
     * exclude
     * 
     * removes config from possible EGLConfig[]
     ******************************************************************************
     */    
    void exclude(EGLConfig exclude_config) {
        // Once a config is removed from both lists, chooseConfig falls back to slow_configs when
        // no strict ones remain.
        cut(configs, num_config, exclude_config);
        cut(slow_configs, slow_num_config, exclude_config);
        Log.d(TAG, "exclude - quick: " + num_config[0] + ", slow: " + slow_num_config[0]);
    }

    /* ****************************************************************************
     * chooseConfig
     * 
     * intake rgbad[] of parameters and chooses closest matching config
     ******************************************************************************
     */
    EGLConfig chooseConfig(int bpp, int depthSize) {
        update(bpp, depthSize);
        if (num_config[0] > 0) {
            // Test all strict configurations
            return chooseConfig(megl, mdisplay, configs, num_config[0], rgbad);
        } else {
            // Test all remaining, slow configurations
            return chooseConfig(megl, mdisplay, slow_configs, slow_num_config[0], rgbad);
        }
    }
    
    /* ****************************************************************************
     * public static chooseConfig
     * 
     * @param egl
     * @param display
     * @param configs
     * @param num_config
     * @param rgbad
     * @return the closest config, or null if there is none
     ******************************************************************************
     */
    public static EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs, int num_config, int[] rgbad) 
    {    	    	
    	// Any distance of 1000 or more is never chosen. This covers any stencil bits, or a depth
    	// ten or more bits off, so the result can be null even when configs exist.
    	int closest_distance = 1000;
    	EGLConfig closest_config = null;
    	
    	for(int i=0; i<num_config; i++) {
    		
    		EGLConfig config = configs[i];
    		
    		int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
    		int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
    		
    		int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
    		int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
    		int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
    		int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
    		
    		int bits = r + g + b + a;
    		
    		// The alpha difference is ignored when the channels total 32 bits.
    		int distance = Math.abs(r-rgbad[0])+Math.abs(g-rgbad[1])+Math.abs(b-rgbad[2])+Math.abs(a-rgbad[3])*((bits==32) ? 0 : 1)
    			+ Math.abs(d-rgbad[4])*100 + Math.abs(s+0)*1000;

			Log.v(TAG, "r:"+r+" g:"+g+" b:"+b+" a:"+a+" d:"+d+" s:"+s+" distance:"+distance);
    			
			// Strict less-than keeps the earliest config among ties.
			if(distance<closest_distance) {
				closest_distance = distance;
				closest_config = config;
			}
    		
    	}
    	
    	return closest_config;

    }
    
    /* ****************************************************************************
     * protected static findConfigAttrib
     *
     * @param egl
     * @param display
     * @param config
     * @param attribute
     * @param defaultValue
     * @return either attribute or default
     ******************************************************************************
     */
    protected static int findConfigAttrib(EGL10 egl, EGLDisplay display,
            EGLConfig config, int attribute, int defaultValue) 
    {
        // mValue is one static buffer shared by every call, so its value is returned at once.
        if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
            return mValue[0];
        }
        return defaultValue;
    }
}
