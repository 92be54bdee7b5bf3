/*
 * Sends a POST request and reads the whole response body as UTF-8 text, returning the string
 * "Error" instead of throwing when anything fails. URLCaller records the URL and delegates to the
 * static getServerData, which uses readIt to drain the response stream.
 */
package com.welnono.services;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RestFullServiceCaller implements RestFullService 
{
	public static final  String MethodType="POST";
	public static final  String User_Agent="User-Agent";
	public static final  String Mozilla="Mozilla/5.0";
	/**
	 * Last URL passed to URLCaller; getServerData does not read it.
	 */
	String strUrl;

	@Override
	public String URLCaller(String strUrl, String strCompleteParams,String strJson) 
	{
		this.strUrl=strUrl;
		return RestFullServiceCaller.getServerData(strUrl, strCompleteParams,strJson);
	}
	
	public static String getServerData(String strURL,String strCompleteParams,String strJson)
    {
        String DataGet = "";
        HttpURLConnection con = null;
        try
        { 
            URL obj = new URL(strURL);
            //HttpURLConnection
            con = (HttpURLConnection) obj.openConnection();
            // Use Post method
            con.setRequestMethod(MethodType);
            // setDoOutput must be set before getOutputStream so the connection carries a request
            // body; the parameter string is written as given, so callers encode it beforehand.
            con.setDoOutput(true);//if this method then activate Output Stream
           
                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream()); 
                wr.write(strCompleteParams); 
                wr.flush();
        
           
           
            //Send the request and wait for the response code
            con.getResponseCode();
            
            //Read Data from InputStream
            BufferedInputStream bis= new BufferedInputStream(con.getInputStream()) ;
            // getInputStream above throws for error statuses such as 404 or 500, and the outer
            // catch turns that into "Error", just as read failures are turned into "Error" here.
            try
            {
                DataGet=readIt(bis, 0);
            }
            catch(Exception ex)
            {
                Log.e("HTTP", "Error in http connection "+ex.toString());
                DataGet="Error";
            }

        } 
        catch (Exception ex)
        {
            Log.e("HTTP", "Error in http connection "+ex.toString());
            DataGet="Error";
        }
        finally
        {
            // Runs on success and failure alike; con stays null only when building the URL or
            // opening the connection throws.
            if (con != null)
            {
                con.disconnect();
            }
        }
        return DataGet;
    }
	public static String readIt(InputStream stream, int len) throws IOException,UnsupportedEncodingException
    {
        Reader reader = new InputStreamReader(stream, "UTF-8");
        StringBuffer strContent=new StringBuffer("");             
        // Reads one char at a time until read returns -1 at end of stream; a multi-byte UTF-8
        // sequence such as é becomes a single char.
        for(;;) 
        {
            int ch=reader.read();
            if(ch==-1) break;
            strContent.append((char)ch);
        }
        return strContent.toString();
    } 
}
