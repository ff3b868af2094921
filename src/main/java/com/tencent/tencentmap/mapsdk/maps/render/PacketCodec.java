/*
 * Converts between serialized bytes and PacketResponse envelopes. decode reads the envelope,
 * parses its head bytes as a separate PacketHeader, and throws with the header's message when the
 * result code is not zero. encode goes the other way: it wraps a struct's serialized body with a
 * command id and name, plus a header stamped with the current time.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public class PacketCodec {
    public static PacketResponse decode(byte[] data) throws Exception {
        PacketResponse responsePackage = new PacketResponse();
        JceInputStream input = new JceInputStream(data);
        input.setServerEncoding("utf-8");
        responsePackage.readFrom(input);
        byte[] headerBytes = responsePackage.head;
        JceInputStream headerInput = new JceInputStream(headerBytes);
        PacketHeader responseHeader = new PacketHeader();
        responseHeader.readFrom(headerInput);
        // Any nonzero code is a failure. On zero, the envelope is returned with its body still
        // serialized, for the caller to parse.
        if (responseHeader.result.code != 0 ) {
            throw new Exception(responseHeader.result.message);
        }
        return responsePackage;
    }

    public static PacketResponse encode(JceStruct data, int cmd, String cmdStr) {
        StringBuilder sb = new StringBuilder();
        data.display(sb, 0);
        PacketResponse req = new PacketResponse();
        req.version = 0;
        req.cmd = cmd;
        req.cmdName = cmdStr;
        req.seqNo = 0;
        req.flag = 0;
        req.userId = "0";
        req.deviceId = "0";
        PacketHeader header = new PacketHeader();
        header.timestamp = System.currentTimeMillis() ;
        // The header is stored as bytes in head, the same form decode reads back into a
        // PacketHeader.
        req.head = header.toByteArray();
        req.body = data.toByteArray("UTF-8");
        return req;
    }
}
