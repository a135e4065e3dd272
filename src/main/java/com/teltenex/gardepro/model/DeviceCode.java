/*
 * Parses and verifies a device code string in one of two layouts, returning a filled DeviceCode
 * only when a check value inside the code matches one recomputed from the code's other fields, and
 * null otherwise. analysisCode reads a decimal serial, a vendor segment, a one-digit random value
 * and a four-character sign, which it checks against an MD5Util.MD5 digest. analysisCodeV2 reads
 * two segments decoded with EncodeUtils.binaryDecode, a brand, a random digit and three check
 * characters, which it compares with MD5Util.MD5V2. Both methods catch any Exception and return
 * null, so callers only need a null check.
 */
package com.teltenex.gardepro.model;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.StringUtils;

import zuo.biao.library.util.Log;
import zuo.biao.library.util.MD5Util;

/**
 * Holds the fields of a verified code: analysisCode sets sn, vender, random and sign, while
 * analysisCodeV2 sets sn, random, vender and timeTicket and leaves sign null.
 */
public class DeviceCode {
    private String sn;
    private String vender;
    private String random;
    private String sign;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getVender() {
        return vender;
    }

    public void setVender(String vender) {
        this.vender = vender;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Expects at least 20 characters: characters 0 to 14 are the decimal serial, the last five are
     * the random digit and a four-character sign, and everything between them is the vendor, which
     * is empty when the length is exactly 20. Null, shorter or non-numeric input throws inside the
     * try and yields null.
     */
    public static DeviceCode analysisCode(String code){
        String sn;
        long snNumber;
        String vender;
        String random;
        long randomNumber;
        String sign;
        DeviceCode parsed = new DeviceCode();
        DeviceCode result = null;
        try {
            sn = code.substring(0, 15);
            // Parsing rejects a non-numeric serial, and 15 digits times one digit stays below
            // Long.MAX_VALUE, so the product two steps on cannot overflow.
            snNumber = Long.valueOf(sn);
            vender = code.substring(15, code.length() - 5);
            random = code.substring(code.length() - 5,code.length() - 4);
            randomNumber = Long.valueOf(random);
            sign = code.substring(code.length() - 4).toLowerCase();
            // Worked example: serial 123456789012345 with random 3 gives 370370367037035 + 1 =
            // 370370367037036, and the hashed string is that number, then the vendor, then "3".
            String calculateMid = String.valueOf(snNumber * randomNumber + 1);
            String stringForSign = calculateMid + vender + random;
            String checking = MD5Util.MD5(stringForSign);
            // The sign was lowercased as well, so the comparison ignores the case the code was
            // typed in.
            checking = checking.toLowerCase();
            int len = checking.length();
            String verify = checking.substring(len-4);
            // Fields are copied into the result only on a match; on any mismatch result stays
            // null.
            if(sign.equals(verify)){
                parsed.setSn(sn);
                parsed.setRandom(random);
                parsed.setSign(sign);
                parsed.setVender(vender);
                result = parsed;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }




    /**
     * Time value set only by analysisCodeV2, stored after the shift left by 8 bits; analysisCode
     * leaves it 0.
     */
    private long timeTicket;


    /**
     * Layout: 11 characters of serial, 3 of time, then a brand of length len - 21, one random
     * digit and three check characters, so the last field read ends at index len - 3. Input
     * shorter than 21 characters gives a negative brand length, substring throws, and the catch
     * returns null.
     */
    public static DeviceCode analysisCodeV2(final String input){
        if(StringUtils.isTrimEmpty(input)){
            return null;
        }

        int len = input.length();
        int brandLength = len - 21;

        DeviceCode parsed  = new DeviceCode();
        DeviceCode result = null;
        try {
            String imeiIntFormat;
            //拿到要加密的imei号
            String imeiIntFormatBase64 = input.substring(0, 11);
            System.out.println("imeiIntFormatBase64:"+imeiIntFormatBase64);

            //这里解码出来得到字符才是二进制的数据
            imeiIntFormat = EncodeUtils.binaryDecode(imeiIntFormatBase64);
            System.out.println("imei IntFormat:"+imeiIntFormat);
            int imeiInt = 0;
            //把字符串转换成字节数组
            byte[] bytes = imeiIntFormat.getBytes();
            //把字节转换成int
            int bytesLen = bytes.length;
            int j=0;
            // Each byte is sign-extended, shifted left by (length - index) bits and added, so with
            // two bytes the first is shifted by 2 and the second by 1.
            for(int i=0;i<bytesLen;i++){
                imeiInt+=(bytes[i])<<((bytes.length-j));
                j++;
            }
            System.out.println("imeiInt :"+imeiInt);
            String timeNowIntFormatBase64 = input.substring(11, 14);
            System.out.println("timeNowIntFormatBase64 :"+timeNowIntFormatBase64);
            String timeNowIntFormat = EncodeUtils.binaryDecode(timeNowIntFormatBase64);
            byte[] timeNowByte = timeNowIntFormat.getBytes();
            int timeNowInt = 0;
            int temp = 0;
            for(int i=0;i<timeNowByte.length;i++){
                timeNowInt+=(timeNowByte[i])<<((timeNowByte.length-temp));
                temp++;
            }
            System.out.println("timeNow :"+timeNowInt);
            // This shifted value is the one passed to MD5V2 and later stored through
            // setTimeTicket.
            timeNowInt = timeNowInt<<8;
            System.out.println("timeNow<<8 :"+timeNowInt);
            String brand = input.substring(14, 14 + brandLength);
            System.out.println("brand :"+brand);
            //原始随机字符数字
            String randIntFormat = input.substring(14 + brandLength, 14 + brandLength +1);
            System.out.println("randIntFormat :"+randIntFormat);
            int randInt = Integer.valueOf(randIntFormat);
            System.out.println("random :"+randInt);

            //MD5 校验位
            byte[] md51Int = new byte[3];
            // The three characters after the random digit are narrowed to bytes so they can be
            // compared with the first three bytes that MD5V2 returns.
            md51Int[0] = (byte) input.charAt(14 + brandLength + 1);
            md51Int[1] = (byte) input.charAt(14 + brandLength + 2);
            md51Int[2] = (byte) input.charAt(14 + brandLength + 3);
            System.out.println("md5 :"+(0|md51Int[0])+(0|md51Int[1])+(0|md51Int[2]) );




            long randomNumber = Long.valueOf(randIntFormat);

            //公司使用的MD5搅碎机
            byte[] md5Int = MD5Util.MD5V2(imeiInt, randIntFormat.charAt(0), timeNowInt, brand);

            // A null digest leaves result null; otherwise the code is accepted only when all three
            // check bytes match.
            if (null != md5Int){
                if(md51Int[0]==md5Int[0] && md51Int[1]==md5Int[1] && md51Int[2]==md5Int[2]){
                    parsed.setSn(String.valueOf(imeiInt));
                    parsed.setRandom(randIntFormat);
                    parsed.setTimeTicket(timeNowInt);
                    parsed.setVender(brand);
                    result = parsed;
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Runs analysisCodeV2 on a fixed sample and logs the serial only when the sample verifies.
     */
    public static void main(String args[]){
        String code = "AxKxKcpWgQYHZjMeidasezacCQQ";
        DeviceCode deviceCode = DeviceCode.analysisCodeV2(code);
        if(null != deviceCode) {
            Log.d("DeviceCode",deviceCode.getSn());
        }
    }

    public long getTimeTicket() {
        return timeTicket;
    }

    public void setTimeTicket(long timeTicket) {
        this.timeTicket = timeTicket;
    }
}
