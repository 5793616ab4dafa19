/*
 * Reads newline-delimited JSON from a stream and turns each line into a Message with Gson.
 * readMessage calls read, which pulls bytes one at a time through a buffered wrapper into a
 * reusable byte buffer until it meets '\n'. It then decodes the whole line as UTF-8, so a
 * multibyte character is never split.
 */
package com.kyleduo.icomet.message;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class MessageInputStream {

 private int idx = 0;
 private BufferedInputStream reader;
 private ByteArrayOutputStream out=null;
 private Gson gson=new Gson();
 private  InputStream input;
 public MessageInputStream(InputStream input){
  this.input=input;
  reader=new BufferedInputStream(input);
  out=new ByteArrayOutputStream(1024);
 }
 private  String read() throws Exception {
   while(true){
    int cur=reader.read();
    // end of stream: no further line can be read
    if(cur==-1){
     return null;
    }
    if(cur=='\n'){
       try{
    return new String(out.toByteArray(),"UTF-8");
   }finally{
    // Resetting after decoding empties the buffer for the next line, even if decoding throws.
    out.reset();
   }
    }else{
     out.write(cur);
    }
   }
 }

 private String read2() throws Exception {
  try{
   byte[] buf=new byte[1024];
   int c;
   while(true){
    c=reader.read(buf);
    if(c==-1){
     break;
    }else if(c==0){
     c = reader.read();
     if ( c == -1 ) {
      break;
     }else{
      buf[0]=(byte)c;
      c=1;
     }
    }
    for(int i=0;i<c;i++){
     if(buf[i]=='\n'){
      out.write(buf,0,i);
      byte[] bdata=out.toByteArray();
      out.reset();
      if(i!=c-1){
       out.write(buf,i,c);
      }
      return new String(bdata,"UTF-8");
     }
    }
    out.write(buf, 0, c);
   }

  }catch(Exception e){}
  return null;
 }

 public Message readMessage() throws Exception{
   // Returns null once the stream ends; a line that is not valid JSON makes Gson throw.
   Message msg=null;
  String jsonData=read(); 
  if(jsonData!=null)
   msg=gson.fromJson(jsonData,Message.class);
  return msg;
 }

}
