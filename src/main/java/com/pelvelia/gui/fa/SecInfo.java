/*
 * Records one file's verification outcome and thumbprint; the state is one of the three codes
 * below, read back as a flag by isSignatureValid or as an index into msg.
 */
package com.pelvelia.gui.fa;

import com.pelvelia.util.Base64;

/**
 * This class holds security information related to a file to be protected
 */
public class SecInfo
{
    public static final int OK = 1;
    public static final int SIGNATURE_FAIL = 2;
    public static final int SIGNATURE_OK_DIGEST_FAIL = 3;
    /**
     * Indexed by the state codes; entry 0 is an empty placeholder.
     */
    public static String[] msg = {"","OK (The file has not been tampered with)","The Signature is invalid","The file has been tampered with",};

    /**
     * Stays -1 until setState runs, so isSignatureValid is false and the value is no valid msg
     * index.
     */
    private int state = -1;
    private byte[] thumbPrint = null;
    private boolean sigOK = false;
    private FaFileInfo fi;

    public SecInfo(FaFileInfo fi) 
    {
        this.fi = fi;        
    }

    public void setThumbPrint(byte[] tp)
    {
        thumbPrint = tp;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public int getSecurityState()
    {
        return state;
    }

    public String getBase64ThumbPrint()
    {
        // Without a thumbprint the result is an empty string, not null.
        if (thumbPrint == null)
        {
            return "";
        }
        return Base64.byteArrayToBase64(thumbPrint);
    }

    public boolean isSignatureValid()
    {
        if (state == OK)
        {
            return true;
        }
        return false;
    }

    public FaFileInfo getFileInfo()
    {
        return fi;
    }
}
