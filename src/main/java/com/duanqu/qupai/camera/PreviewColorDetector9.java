package com.duanqu.qupai.camera;

/**
 * Tracks the luma range over five fixed pixels of each preview frame.
 */
public class PreviewColorDetector9 {
    private int _LumaValueMin;
    private int _LumaValueMax;
    private int _Width;
    private int _Height;
    private final int[] _PixelOffsetList = new int[5];

    
    public PreviewColorDetector9() {
        _LumaValueMax = 0;
        _LumaValueMin = 255;
    }
    /**
     * Must run before addSample. Offsets are the first pixel, the start of row 1, the start of the
     * last row, the last pixel and the centre. For 640x480 the centre is 153600 + 320 = 153920.
     */
    public void reset(int width, int height) {
        _LumaValueMin = 255;
        _LumaValueMax = 0;
        _Width = width;
        _Height = height;
        _PixelOffsetList[0] = 0;
        _PixelOffsetList[1] = _Width;
        _PixelOffsetList[2] = _Width * (_Height - 1);
        _PixelOffsetList[3] = _Width * _Height - 1;
        _PixelOffsetList[4] = _Width * _Height / 2 + _Width / 2;
        
        
    }
    /**
     * data_sample must hold at least width * height bytes.
     */
    public boolean addSample(byte[] data_sample) {
        boolean _Changed = false;
        for(int offset : _PixelOffsetList) {
            if(addLumaPixel(data_sample[offset])) {
                _Changed = true;
            }
        }
        return _Changed;
    }
    private boolean addLumaPixel(int value) {
        // Java bytes are signed, so the mask gives 0–255.
        value = (value & 0xFF );
        boolean _Changed = false;
        if(value > _LumaValueMax) {
            _LumaValueMax = value;
            _Changed = true;
        }
        if(value < _LumaValueMin) {
            _LumaValueMin = value;
            _Changed = true;
        }
        return _Changed;
    }
    public boolean isBlank() {
        // Stays true until two different luma values have been seen.
        return _LumaValueMax <= _LumaValueMin;
    }
    public int getLumaValueMin() {
        return _LumaValueMin;
    }
    public int getLumaValueMax() {
        return _LumaValueMax;
    }
}
