/*
 * Works out the process ABI and bitness by finding which libc the process has mapped, reading the
 * first 52 bytes of that ELF file and mapping its class and machine fields to an ABI name.
 * resolveProcessAbi parses once under the class lock and caches the result in two static fields,
 * which getProcessAbi, is64BitProcess and isNativeProcess read; on any failure the ABI falls back
 * to Build.CPU_ABI. is64BitDevice and isAndroid_O read only Build fields.
 */
package com.melvabex.sandbox.utilities;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MachineUtils {
 /**
  * Null until resolved; once set it is never reset, so later calls skip the parse.
  */
 private static String processAbi = null;
 /**
  * Stays false if the ELF read fails.
  */
 private static boolean is64BitProcessFlag = false;
 
 private static final String libc32Path = "/system/lib/libc.so";
 private static final String libc64Path = "/system/lib64/libc.so";
 
 
 public static String getProcessAbi(){
	 resolveProcessAbi();
	 return processAbi;
 }
 
 public static boolean is64BitProcess() {
	 resolveProcessAbi();
	 return is64BitProcessFlag;
 }
 
 /**
  * Describes the device, which may still run this process as 32-bit; the SDK check guards a field
  * added in Lollipop.
  */
 public static boolean is64BitDevice() {
	 return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
 }
 
 private static String[] nativeAbis = new String[]{"armeabi"};
 /**
  * Substring match, so "armeabi" and "armeabi-v7a" count but "arm64-v8a" does not.
  */
 public static boolean isNativeProcess() {
	 String abi = resolveProcessAbi();
	 if (abi != null) {
		 for (String nativeAbi : nativeAbis) {
			 if (abi.contains(nativeAbi)) {
				 return true;
			 }
		 }
	 }
	 return false;
 }
 
 public static boolean isAndroid_O() {
	 // Also accepts the preview build that still reported API 25 with the release name "O".
	 return (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 && TextUtils.equals(Build.VERSION.RELEASE, "O"))
			 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
 }
 
 private static synchronized String resolveProcessAbi(){
	 if(processAbi == null){
		 try {
			 String libcPath = findLibcPath();
			 FileInputStream fileInputStream = new FileInputStream(libcPath);
			 // This is the 32-bit header size; it also covers the class and machine fields of a
			 // 64-bit header, which sit in the first 20 bytes.
			 byte[] bytes = new byte[52];
			 if (fileInputStream.read(bytes) != bytes.length) {
				 throw new IOException("File too short");
			 }
			 fileInputStream.close();

			 ByteBuffer buffer = ByteBuffer.wrap(bytes);
			 Elf32_Ehdr elf32_ehdr = new Elf32_Ehdr(buffer);
			 // Any class byte other than 1 (32-bit) is treated as 64-bit.
			 is64BitProcessFlag = elf32_ehdr.elfClass != 1;

			 switch (elf32_ehdr.machine) {
			 case 183: // EM_AARCH64
				 processAbi = "arm64-v8a";
				 break;
			 case 8: // EM_MIPS
				 processAbi = "mips";
				 break;
			 case 3: // EM_386
				 processAbi = "x86";
				 break;
			 case 62: // EM_X86_64
				 processAbi = "x86_64";
				 break;
			 case 40: // EM_ARM
				 processAbi = "armeabi";
				 break;
			 default:
				 processAbi = Build.CPU_ABI;
				 break;
		 }
		 } catch (Exception e) {
			 e.printStackTrace();
			 processAbi = Build.CPU_ABI;
		 }
	 }
	 return processAbi;
 }

 private static Elf32_Ehdr readElfHeader() throws IOException {
	 String libcPath = findLibcPath();
	 FileInputStream fileInputStream = new FileInputStream(libcPath);
	 byte[] bytes = new byte[52];
	 if (fileInputStream.read(bytes) != bytes.length) {
		 throw new IOException("File too short");
	 }
	 fileInputStream.close();

	 ByteBuffer buffer = ByteBuffer.wrap(bytes);
	 return new Elf32_Ehdr(buffer);
 }

 // Picks the libc mapped into this process, falling back to the process executable.
 private static String findLibcPath() throws IOException {
	 // The first maps line naming either path decides; the two strings cannot match each other,
	 // since "/system/lib/libc.so" is not a substring of the lib64 path.
	 BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/self/maps"));
	 try {
		 while (true) {
			 String line = bufferedReader.readLine();
			 if (line == null) {
				 break;
			 }
			 if (line.contains(libc32Path)) {
				 return libc32Path;
			 }
			 if (line.contains(libc64Path)) {
				 return libc64Path;
			 }
		 }
		 return "/proc/self/exe";
	 }
	 finally {
		 bufferedReader.close();
	 }
 }
 // Reads the ELF class (e_ident[EI_CLASS]) and e_machine from an ELF header.
 static class Elf32_Ehdr {
	 public byte elfClass;
	 private byte identVersion;
	 
	 private short elfType;
	 public short machine;
	 
	 private static final int ELF_MAGIC = 0x464c457f;
	 
	 private static int ELF_HEADER_SIZE = 52;
	 
	 private static int EM_386 = 3;
	 private static int EM_MIPS = 8;
	 private static int EM_ARM = 40;
	 private static int EM_X86_64 = 62;
	 private static int EM_AARCH64 = 183;
	 
	 public Elf32_Ehdr(ByteBuffer buffer) throws IOException {
		 buffer.order(ByteOrder.LITTLE_ENDIAN);
		 
		 int magic = buffer.getInt();
		 if (magic != ELF_MAGIC) {
			 throw new IOException("Not Elf File");
		 }
		 
		 elfClass = buffer.get();
		 buffer.get();
		 // Magic fills bytes 0-3, class is byte 4, the previous get skips byte 5, this jump goes
		 // from 6 to 16, e_type takes 16-17, so machine comes from bytes 18-19.
		 buffer.position(buffer.position() + 10);
		 buffer.getShort();
		 machine = buffer.getShort();
	 }
 }
}
