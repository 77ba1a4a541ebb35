/*
 * Builds the byte frames for a socket protocol. Each frame starts with a 10-byte header: AA AA, a
 * type byte written twice, the fixed bytes 00 22, then a four-byte body length from
 * ByteUtils.intToBytes. Login and register frames pack a UTF-8 string into a 50-byte body. Message
 * and location frames pack GBK-encoded IDs into fixed-width fields, followed by numbers and a
 * time. The block and disconnect frames are a bare header with a zero length. The methods are
 * static, share no state, and each returns a newly allocated array.
 */
package com.galvovex.location.msg.codec;

import com.galvovex.location.msg.EzMaticsException;
import com.galvovex.location.msg.entity.IMMsg;
import com.galvovex.location.msg.entity.LocationMsg;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

public class FrameBuilder {

	public FrameBuilder() {
	}
	//登陆
	public static byte[] loginFram(String loginInfo) throws EzMaticsException
	{
		try{
			// 60 bytes is the 10-byte header plus the 50-byte body; new Java arrays are
			// zero-filled, so unused body bytes go out as zeros.
			byte buff[] = new byte[60];
			buff[0] = (byte)0xAA;
			buff[1] = (byte)0xAA;
			buff[2] = (byte)0xBB;
			buff[3] = (byte)0xBB;
			buff[4] = (byte)0x00;
			buff[5] = (byte)0x22;
			int nBody = 50;
			byte[] bodySize = ByteUtils.intToBytes(nBody);
			int pos = 6;
			for (int i = 0 ; i<4 ; i++)
			{
				buff[pos] = bodySize[i];
				pos = pos+1;
			}
			byte[] temp = loginInfo.getBytes("UTF-8");
			// Input over 50 bytes is cut at 50, and shorter input leaves trailing zeros, so the
			// frame size never changes.
			int infoLength = Math.min(temp.length, nBody);
			for(int i = 0;i<infoLength;i++)
			{
				buff[pos] = temp[i];
				pos = pos+1;
			}
			return buff;
		}catch(UnsupportedEncodingException e)
		{
			throw new EzMaticsException("登录信息解码异常");
		}
	}
	
	//注册
	public static byte[] regFram(String regInfo) throws EzMaticsException
	{
		// Same layout as the login frame; only the type bytes 11 11 differ.
		byte buff[] = new byte[60];
		buff[0] = (byte)0xAA;
		buff[1] = (byte)0xAA;
		buff[2] = (byte)0x11;
		buff[3] = (byte)0x11;
		buff[4] = (byte)0x00;
		buff[5] = (byte)0x22;
		int nBody = 50;
		byte[] bodySize = ByteUtils.intToBytes(nBody);
		int pos = 6;
		for (int i = 0 ; i<4 ; i++)
		{
			buff[pos] = bodySize[i];
			pos = pos+1;
		}
		byte[] temp;
		try {
			temp = regInfo.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new EzMaticsException("注册信息解码异常");
		}
		int infoLength = Math.min(temp.length, nBody);
		for(int i = 0;i<infoLength;i++)
		{
			buff[pos] = temp[i];
			pos = pos+1;
		}
		return buff;
	}
	
	//短消息
	public static byte[] messageFram(IMMsg msg) throws EzMaticsException
	{
		try {
			byte[] contentBytes = msg.getMsgContent().getBytes("GBK");
			int contentLength =contentBytes.length;
			// 116 is the sum of the header (10), sender ID (30), sender type (2), receiver ID
			// (30), receiver type (2), message type (2), two doubles (8+8), time text (20) and
			// content length (4). For example, 5 content bytes give a 121-byte frame with nBody
			// 111.
			int framLength = 116+contentLength;
			byte[] Buff = new byte[framLength];
			for(int j = 0;j<framLength;j++)
			{
				Buff[j] = 0;
			}
			Buff[0] = (byte)0xAA;
			Buff[1] = (byte)0xAA;
			Buff[2] = (byte)0x44;
			Buff[3] = (byte)0x44;
			Buff[4] = (byte)0x00;
			Buff[5] = (byte)0x22;
			int nBody = framLength-10;
			byte[] bodySize = ByteUtils.intToBytes(nBody);
			int pos = 6;
			for (int i = 0 ; i<4 ; i++){
				Buff[pos] = bodySize[i];
				pos++;
			}
			byte[] temp = msg.getSendId().getBytes("GBK");
			int deviceIdLength = Math.min(temp.length, 30);
			for(int i = 0;i<deviceIdLength;i++){
				Buff[pos] = temp[i];
				pos++;
			}
			// Skips the unused part of the 30-byte field so that the next field always starts at a
			// fixed offset; the skipped bytes stay zero.
			pos += 30 - deviceIdLength;
			byte[] sendTypeBytes = ByteUtils.getBytes(msg.getSendType());
			// The two bytes are written in the reverse of the order ByteUtils.getBytes returns
			// them, the same as for the receiver type and message type below.
			Buff[pos] = sendTypeBytes[1];
			pos++;
			Buff[pos] = sendTypeBytes[0];
			pos++;
			byte[] recvIdBytes = msg.getRecvId().getBytes("GBK");
			int recvIdBytesLength = Math.min(recvIdBytes.length, 30);
			for(int i = 0;i<recvIdBytesLength;i++)
			{
				Buff[pos] = recvIdBytes[i];
				pos++;
			}
			pos += 30 - recvIdBytesLength;
			byte[] recvTypeBytes = ByteUtils.getBytes(msg.getRecvType());
			Buff[pos] = recvTypeBytes[1];
			pos++;
			Buff[pos] = recvTypeBytes[0];
			pos++;
			byte[] msgTypeBytes = ByteUtils.getBytes(msg.getMsgType());
			Buff[pos] = msgTypeBytes[1];
			pos++;
			Buff[pos] = msgTypeBytes[0];
			pos++;
			// The two doubles are copied in the order ByteUtils.getBytes returns them, without the
			// swap used for the two-byte fields.
			byte[] dxBytes = ByteUtils.getBytes(msg.getLangtitude());
			for(int i = 0;i<8;i++)
			{
				Buff[pos] = dxBytes[i];
				pos++;
			}
			byte[] dyBytes = ByteUtils.getBytes(msg.getLatitude());
			for(int i = 0;i<8;i++)
			{
				Buff[pos] = dyBytes[i];
				pos++;
			}
			byte[] timeFlagBytes = msg.getTime().getBytes("GBK");
			int timeFlagLength = Math.min(timeFlagBytes.length, 20);
			for(int i = 0;i<timeFlagLength;i++)
			{
				Buff[pos] = timeFlagBytes[i];
				pos++;
			}
			pos += 20 - timeFlagLength;
			// This length counts only the content bytes, not the whole frame, so a reader can find
			// where the message text ends.
			byte[] msgLengthBytes = ByteUtils.intToBytes(contentLength);
			for(int i = 0;i<4;i++)
			{
				Buff[pos] = msgLengthBytes[i];
				pos++;
			}
			for(int i = 0;i<contentLength;i++)
			{
				Buff[pos] = contentBytes[i];
				pos++;
			}
			return Buff;
		} catch (UnsupportedEncodingException e) {
			throw new EzMaticsException("短消息解码异常");
		}
		
	}
	
	//定位
	public static byte[] GpsFram(LocationMsg location) throws EzMaticsException
	{
		try{
			String strMsg = "";
			int nMsgLen = strMsg.length()*4;
			// strMsg is empty, so nMsgLen is 0 and the buffer is 81 bytes; the fields below fill
			// offsets 0 to 60, and the rest stays zero.
			byte Buff[] = new byte[80+nMsgLen+1];
			Buff[0] = (byte)0xAA;
			Buff[1] = (byte)0xAA;
			Buff[2] = (byte)0xCC;
			Buff[3] = (byte)0xCC;
			Buff[4] = (byte)0x00;
			Buff[5] = (byte)0x22;
			int nBody = 61;
			byte[] body = ByteUtils.intToBytes(nBody);
			int pos = 6;
			for (int i = 0 ; i < 4 ; i++){
				Buff[pos] = body[i];
				pos = pos + 1;
			}
			//20byte	终端ID
			byte[] temp = location.getTerminalId().getBytes("GBK");
			for (int i=0;i<temp.length;i++) {
				Buff[pos] = temp[i];
				pos = pos + 1;
			}
			// Zero-pads the terminal ID up to 20 bytes; when the ID is 20 bytes or longer, this
			// loop runs zero times.
			for (int i=0;i<(20-temp.length);i++) {
				Buff[pos] = (byte)0x00;
				pos = pos + 1;
			}
			//8byte	东经
			byte[] dx = ByteUtils.doubleToBytes(location.getLongitude());
			for (int i=0;i<8;i++) {
				Buff[pos+i] = dx[i];
			}
			pos += 8;
			//8byte	纬度
			byte[] dy = ByteUtils.doubleToBytes(location.getLatitude());
			for (int i=0;i<8;i++) {
				Buff[pos+i] = dy[i];
			}
			pos += 8;
			//2byte	速度
			byte[] speeds = ByteUtils.shortToBytes(location.getSpeed());
			Buff[pos] = speeds[1];
			Buff[pos+1] = speeds[0];
			pos += 2;
			//2byte	方向
			byte[] dirs = ByteUtils.shortToBytes(location.getDirection());
			Buff[pos] = dirs[1];
			Buff[pos+1] = dirs[0];	
			pos += 2;
			//2byte	高度	
			double altitude = 0.0;
			// Altitude is the constant 0, so this field is always two zero bytes.
			byte[] altitudeTT = ByteUtils.intToBytes((int)altitude);
			Buff[pos] = altitudeTT[1];
			Buff[pos+1] = altitudeTT[0];	
			pos += 2;
			//2byte	置零
			Buff[pos] = (byte)0x00;
			Buff[pos+1] = (byte)0x00;	
			pos += 2;
			//7byte	时间标识 年(2)月日时分秒
			try {
				Calendar ca = Calendar.getInstance();
				//ca设置为定位时间
				ca.setTime(new Date(location.getTime()));
				String year = ca.get(Calendar.YEAR)+""; 
				// Calendar.MONTH counts from 0, so 1 is added to send months 1 to 12.
				String month = ca.get(Calendar.MONTH) + 1 +"";
				String day = ca.get(Calendar.DATE)+"";
				String minute = ca.get(Calendar.MINUTE)+ "";
				// Calendar.HOUR is on a 12-hour clock (0 to 11); the AM_PM check below converts it
				// to 24-hour time.
				String hour = ca.get(Calendar.HOUR)+ "";
				String second = ca.get(Calendar.SECOND)+ "";
				int  ap  =  ca.get(Calendar.AM_PM);
				int nYear = Integer.parseInt(year);
				byte[] bYear = ByteUtils.shortToBytes(nYear);
				Buff[pos] = bYear[1];
				Buff[pos+1] = bYear[0];
				pos = pos + 2;
				
				int nMon = Integer.parseInt(month);			
				Buff[pos] = (byte)nMon; 
				pos = pos + 1;		
				
				int nDay = Integer.parseInt(day);			
				Buff[pos] = (byte)nDay; 
				pos = pos + 1;			
				
				int nHour = Integer.parseInt(hour);	
				//12小时制转24小时制
				if(ap == 1){
					nHour += 12;
				}
				Buff[pos] = (byte)nHour; 
				pos = pos + 1;		
				
				int nMin = Integer.parseInt(minute);			
				Buff[pos] = (byte)nMin; 
				pos = pos + 1;		
				
				int nSec = Integer.parseInt(second);			
				Buff[pos] = (byte)nSec; 
				pos = pos + 1;
				
				// strMsg is empty, so this loop writes nothing and the frame ends after the
				// seconds byte.
				byte[] temp2 = strMsg.getBytes();
				for (int i=0;i<temp2.length;i++) {
					Buff[pos] = temp2[i];
					pos = pos + 1;
				}
			} catch(Exception e){
				e.printStackTrace();
			}
			return Buff;
		}catch(UnsupportedEncodingException e)
		{
			throw new EzMaticsException("定位消息解码异常");
		}
	}
	
	/**
	 * 阻塞
	 */
	public static byte[] blockFram() {
		// A 10-byte header with type EE EE and a zero body length, with no body after it.
		byte[] heartBytes = new byte[10];
		heartBytes[0] = (byte)0xAA;
		heartBytes[1] = (byte)0xAA;
		heartBytes[2] = (byte)0xEE;
		heartBytes[3] = (byte)0xEE;
		heartBytes[4] = (byte)0x00;
		heartBytes[5] = (byte)0x22;
		heartBytes[6] = (byte)0x00;
		heartBytes[7] = (byte)0x00;
		heartBytes[8] = (byte)0x00;
		heartBytes[9] = (byte)0x00;
		return heartBytes;
	}
	
	/**
	 * 断开连接
	 */
	public static byte[] brokenFram() {
		// Same 10-byte header-only shape as the block frame, with type FF FF.
		byte[] brokenBytes = new byte[10];
		brokenBytes[0] = (byte)0xAA;
		brokenBytes[1] = (byte)0xAA;
		brokenBytes[2] = (byte)0xFF;
		brokenBytes[3] = (byte)0xFF;
		brokenBytes[4] = (byte)0x00;
		brokenBytes[5] = (byte)0x22;
		brokenBytes[6] = (byte)0x00;
		brokenBytes[7] = (byte)0x00;
		brokenBytes[8] = (byte)0x00;
		brokenBytes[9] = (byte)0x00;
		return brokenBytes;
	}
}
