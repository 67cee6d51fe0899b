/*
 * Decodes a body that is a list of strings, read by PackHelper.unpackStrings and exposed unchanged
 * through getKickedList.
 */
package com.qiyukf.desk.nimlib.biz.response.sys;

import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;
import com.qiyukf.desk.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

import java.util.List;

/**
 * 踢掉同设备类型的其他端的通知<br>
 */
@ResponseID(command = "8", service = 2)
public class KickSelfResponse extends Response {

    /**
     * Holds whatever list unpackStrings returns; it stays null until unpackBody runs.
     */
    private List<String> kickedList;

    @Override
    public Unpack unpackBody(Unpack unpacker) throws Exception {
        kickedList = PackHelper.unpackStrings(unpacker);
        return null;
    }

    public List<String> getKickedList() {
        return kickedList;
    }
}
