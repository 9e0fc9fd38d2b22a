/*
 * Output stream that passes every written byte through an optional Cipher and sends the result
 * both to the wrapped stream and to a second buffer stream, counting the bytes produced. Without a
 * cipher, bytes pass through unchanged. close finishes the cipher so that its last block reaches
 * both streams.
 */
package com.pelvelia.crypto;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;

public class DecryptOutputStream extends FilterOutputStream{
   protected Cipher c;
   protected byte[] oneByte = new byte[1];   
   protected OutputStream buffer=null;
   protected int outputLen=0;
   /**
    * Total bytes passed on to both streams after cipher processing, including the final block from
    * close.
    */
   protected int count=0;
   
   public DecryptOutputStream(Cipher c, OutputStream out, OutputStream buf){
      super(out);
      this.c=c;
      this.buffer=buf;
   }
   
   public DecryptOutputStream(OutputStream out, OutputStream buf){
      this(null, out, buf);
   }
   
   public void write(int b)throws IOException{
      oneByte[0]=(byte)b;
      byte[] buf=null;
      // Cipher.update may return null until enough input has arrived to produce output, so a
      // single byte often yields nothing yet.
      if(c!=null){
         buf=c.update(oneByte, 0, 1);
      }else{
         buf=oneByte;
      }
      if(buf!=null){
         count+=buf.length;
         out.write(buf, 0, buf.length);
         buffer.write(buf, 0, buf.length);
      }
   }

   public void write(byte[] buf)throws IOException{
      write(buf, 0, buf.length);
   }
   
   public void write(byte[] buf, int off, int len)throws IOException{
      byte[] dec=null;
      if(c!=null){
         dec=c.update(buf, off, len);
      }else{
         // Without a cipher, the requested slice is copied so that only len bytes starting at off
         // are written.
         ByteArrayOutputStream bos=new ByteArrayOutputStream();
         bos.write(buf, off, len);
         dec=bos.toByteArray();
      }
      if(dec!=null){
         count+=dec.length;
         buffer.write(dec, 0, dec.length);
         out.write(dec, 0, dec.length);
      }
   }

   public void flush() throws IOException
   {

      super.flush();
   }

   /**
    * doFinal releases the bytes the cipher still holds, such as the last block, and any failure is
    * rethrown as an IOException carrying only the message. Only flush follows, so neither the
    * wrapped stream nor the buffer stream is closed here.
    */
   public final void close() throws IOException
   {
      try
      {
         byte[] fin=null;
         if(c!=null){
            fin=c.doFinal();
         }
         if(fin!=null){
            count+=fin.length;
            buffer.write(fin, 0, fin.length);
            out.write(fin, 0, fin.length);
         }
      }
      catch(Exception e)
         {
         throw new IOException (e.getMessage());
         }
      flush();
   }
   
   
   public static void main(String[] args)throws Exception{
   }
}
