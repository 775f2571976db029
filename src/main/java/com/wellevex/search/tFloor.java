/*
 * Parses an offline floor-map file into a list of floors, each holding its name and raw image
 * bytes, in one forward pass over the array. Serializable lets the resulting objects be passed on
 * whole.
 */
package com.wellevex.search;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 离线微地图的一层。地图文件（大端）：int 楼层数，每层 UTF 楼层名（DataOutputStream.writeUTF）、
 * int 图片长度、图片字节（PNG/JPEG）。
 */
public class tFloor implements Serializable {
	public String FloorName;
	/**
	 * 该层地图图片
	 */
	public byte[] Image;

	/**
	 * @throws IOException 文件不完整或格式不对
	 */
	public static List<tFloor> GetFloors(byte[] data) throws IOException {
		// Every read is big-endian and strictly in sequence; a count larger than the floors
		// present ends in EOFException, and a negative count gives an empty list.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		int count = in.readInt();
		List<tFloor> floors = new ArrayList<tFloor>();
		for (int i = 0; i < count; i++) {
			tFloor floor = new tFloor();
			floor.FloorName = in.readUTF();
			// readFully fills exactly the announced length or throws, so a truncated image is
			// never returned short.
			floor.Image = new byte[in.readInt()];
			in.readFully(floor.Image);
			floors.add(floor);
		}
		return floors;
	}
}
