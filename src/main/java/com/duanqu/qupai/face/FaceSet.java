/*
 * Bundles the faces found at one timestamp and offers lookups over them; every method treats a
 * null or empty array as no faces.
 */
package com.duanqu.qupai.face;

import java.util.Arrays;

public class FaceSet {
    public long timeNano;
    public Face[] faces;
    public Face findFaceByID(int id){
        if(faces == null || faces.length == 0){
            return null;
        }

        for (Face face : faces) {
            if (face.id == id){
                return face;
            }
        }

        return null;
    }
    public Face findBigFace(){
        if(faces == null || faces.length == 0){
            return null;
        }
        Face ret = null;
        float ret_area = 0;
        // Area is width times height from Face. The strict comparison keeps the earliest face on
        // ties, and null is returned when no area exceeds 0.
        for (Face face : faces) {
            float face_area = face.getXWidth() * face.getYHeight();
            if(face_area > ret_area){
                ret = face;
                ret_area = face_area;
            }
        }
        return ret;
    }
    public int getFaceCount(){
        return faces != null && faces.length != 0 ? faces.length : 0;
    }

    @Override
    public String toString() {
        return "FaceSet{" +
                "timeNano=" + timeNano +
                ", faces=" + Arrays.toString(faces) +
                '}';
    }
}
