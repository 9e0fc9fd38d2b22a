package com.pelvelia.gui.fa;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class Speed
{
    // Writes a fixed number of bytes through a buffered stream to a test file
    public static void main(String [] arg) throws Exception
    {
        // Every byte goes through the buffer one call at a time, so the file ends up 239,075,328
        // bytes long.
        int larg = 239075328;
        File    outFile = new File("C:\\_1\\test.test");

        BufferedOutputStream bosOut = new BufferedOutputStream(new FileOutputStream(outFile));

        for (int i = 0; i < larg; i++)
        {
          bosOut.write(9);
        }

        bosOut.close();
    }
}
