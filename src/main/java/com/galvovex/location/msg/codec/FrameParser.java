/*
 * Decodes frames from the monitoring server into entities and answers its heartbeat. Every frame
 * starts with a 4-byte header, 2 version bytes and 4 length bytes. Each parser then reads fixed
 * offsets in order. Shorts and 4-byte lengths are reordered into the byte order ByteUtils expects
 * before decoding. Only the trailing variable-length part is checked against the frame size, so a
 * frame cut short inside the fixed part raises ArrayIndexOutOfBoundsException.
 */
package com.galvovex.location.msg.codec;

import com.galvovex.location.msg.net.ClientConnection;
import com.galvovex.location.msg.entity.IMMsg;
import com.galvovex.location.msg.entity.LoginResp;

public class FrameParser {

	public FrameParser() {
	}

	// 登录
	public static LoginResp dealLoginResp(byte[] msg) {
		LoginResp resp = new LoginResp();
		// 前4字节为帧头,跳过
		int pos = 4;
		// 2字节 版本号
		byte[] versionBytes = new byte[2];
		versionBytes[0] = msg[pos++];
		versionBytes[1] = msg[pos++];
		// 4字节 包体长度
		byte[] bodyLengthBytes = new byte[4];
		// The wire carries the length low byte first; storing it reversed lets getInt, which reads
		// high byte first, rebuild it: wire 05 00 00 00 gives 5.
		bodyLengthBytes[3] = msg[pos++];
		bodyLengthBytes[2] = msg[pos++];
		bodyLengthBytes[1] = msg[pos++];
		bodyLengthBytes[0] = msg[pos++];
		// 2字节 结果代码
		byte[] resultCodeBytes = new byte[2];
		// The result code is taken as it comes, low byte first, so wire 01 00 gives 1 and success,
		// while 00 01 gives 256 and failure.
		resultCodeBytes[0] = msg[pos++];
		resultCodeBytes[1] = msg[pos++];
		int result = ByteUtils.getShort(resultCodeBytes);
		if (result == 1) {
			resp.setSuccess(true);
		} else {
			resp.setSuccess(false);
		}
		// n字节 结果信息,不定长
		int len = ByteUtils.getInt(bodyLengthBytes);
		// Clamping keeps the copy inside the frame: a length beyond the received bytes yields only
		// what arrived, and a negative one yields empty content.
		len = Math.max(0, Math.min(len, msg.length - pos));
		byte[] resultInfoBytes = new byte[len];
		for (int i = 0; i < len; i++) {
			resultInfoBytes[i] = msg[pos++];
		}
		// Decoding stops at the first zero byte, so trailing zero padding is dropped.
		String content = ByteUtils.getString(resultInfoBytes, "UTF-8");
		resp.setContent(content);

		return resp;
	}

	/**
	 * 阻塞
	 */
	public static void dealBlockResp(byte[] msg, ClientConnection client) {
		// 前6字节为帧头和版本号,跳过
		int pos = 6;
		// 4字节 包体长度
		byte[] heartBeat_BodyLengthBytes = new byte[4];
		heartBeat_BodyLengthBytes[0] = msg[pos++];
		heartBeat_BodyLengthBytes[1] = msg[pos++];
		heartBeat_BodyLengthBytes[2] = msg[pos++];
		heartBeat_BodyLengthBytes[3] = msg[pos++];

		// The reply is queued only while the connection is started, connected and open; otherwise
		// the heartbeat gets no answer.
		if (client.isClientEnable()) {
			// The reply has the frame-head layout: four header bytes, two version bytes and four
			// zero length bytes with no body.
			byte[] heartBytes = new byte[10];
			heartBytes[0] = (byte) 0xAA;
			heartBytes[1] = (byte) 0xAA;
			heartBytes[2] = (byte) 0xEE;
			heartBytes[3] = (byte) 0xEE;

			heartBytes[4] = (byte) 0x00;
			heartBytes[5] = (byte) 0x22;

			heartBytes[6] = (byte) 0x00;
			heartBytes[7] = (byte) 0x00;
			heartBytes[8] = (byte) 0x00;
			heartBytes[9] = (byte) 0x00;
			
			// Queued on the connection's send thread rather than written from this thread.
			client.getClientOutputThread().setMsg(heartBytes);
		}
	}
	
	/**
	 * After the 10-byte frame head the body has a fixed 106-byte part, so a frame shorter than 116
	 * bytes fails before the content is reached.
	 */
	public static IMMsg dealMsgResp(byte[] msg){
		int pos = 0;
		IMMsg recvMsg = new IMMsg();
		// 前4字节为帧头,随后2字节版本号、4字节包体长度
		byte[] serverMsg_versionBytes = new byte[2];
		serverMsg_versionBytes[0] = msg[4];
		serverMsg_versionBytes[1] = msg[5];
		byte[] serverMsg_bodyLengthBytes = new byte[4];
		serverMsg_bodyLengthBytes[0] = msg[6];
		serverMsg_bodyLengthBytes[1] = msg[7];
		serverMsg_bodyLengthBytes[2] = msg[8];
		serverMsg_bodyLengthBytes[3] = msg[9];
		pos = 10;
		//30字节 发送标识
		byte[] sendIdBytes = new byte[30];
		for (int i = 0;i < sendIdBytes.length;i++){
			sendIdBytes[i] = msg[pos++];
		}
		// Ids and the time field are GBK text cut at the first zero byte, so padding to the fixed
		// width is dropped.
		String sendId = ByteUtils.getString(sendIdBytes);
		recvMsg.setSendId(sendId);
		//2字节 发送类型
		byte[] sendTypeBytes = new byte[2];
		// Shorts arrive high byte first; swapping them into the array lets getShort, which reads
		// low byte first, decode them: wire 00 02 gives 2.
		sendTypeBytes[1] = msg[pos++];
		sendTypeBytes[0] = msg[pos++];
		recvMsg.setSendType(ByteUtils.getShort(sendTypeBytes));
		//30字节 接收标识
		byte[] recvIdBytes = new byte[30];
		for (int i = 0; i < recvIdBytes.length; i++) {
			recvIdBytes[i] = msg[pos++];
		}
		recvMsg.setRecvId(ByteUtils.getString(recvIdBytes));
		//2字节 接收类型
		byte[] recvTypeBytes = new byte[2];
		recvTypeBytes[1] = msg[pos++];
		recvTypeBytes[0] = msg[pos++];
		recvMsg.setRecvType(ByteUtils.getShort(recvTypeBytes));
		//2字节 消息类型
		byte[] msgTypeBytes = new byte[2];
		msgTypeBytes[1] = msg[pos++];
		msgTypeBytes[0] = msg[pos++];
		recvMsg.setMsgType(ByteUtils.getShort(msgTypeBytes));
		//8字节 东经
		byte[] langtitudeBytes = new byte[8];
		// Doubles are copied in wire order, so they must arrive low byte first, as getDouble reads
		// them.
		for (int i = 0;i < langtitudeBytes.length;i++){
			langtitudeBytes[i] = msg[pos++];
		}
		recvMsg.setLangtitude(ByteUtils.getDouble(langtitudeBytes));
		//8字节 纬度
		byte[] latitudeBytes = new byte[8];
		for (int i = 0;i < latitudeBytes.length;i++){
			latitudeBytes[i] = msg[pos++];
		}
		recvMsg.setLatitude(ByteUtils.getDouble(latitudeBytes));
		//20字节 时间标识
		byte[] timeBytes = new byte[20];
		for (int i = 0;i < timeBytes.length;i++){
			timeBytes[i] = msg[pos++];
		}
		recvMsg.setTime(ByteUtils.getString(timeBytes));
		//4字节 消息长度
		byte[] msgLengthBytes = new byte[4];
		// Same reversal as the login length: wire 0A 00 00 00 gives a message length of 10.
		msgLengthBytes[3] = msg[pos++];
		msgLengthBytes[2] = msg[pos++];
		msgLengthBytes[1] = msg[pos++];
		msgLengthBytes[0] = msg[pos++];
		recvMsg.setMsgLength(ByteUtils.getInt(msgLengthBytes));
		//n字节 收到的消息内容,长度为消息长度
		int len = Math.max(0, Math.min(recvMsg.getMsgLength(), msg.length - pos));
		byte[] msgContentBytes = new byte[len];
		for (int i = 0;i < msgContentBytes.length;i++){
			msgContentBytes[i] = msg[pos++];
		}
		recvMsg.setMsgContent(ByteUtils.getString(msgContentBytes));
		return recvMsg;
	}
}
