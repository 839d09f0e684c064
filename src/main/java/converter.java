import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class converter {
	
	public static void main(String[] args) {
		//convert the image
		String input1;
		input1="D:/data/arabidopsis_leafs/wyvern-hda11-DATA5/151205/IMG/151205_1_0001.IMG";
		try (FileInputStream file1 = new FileInputStream(input1);
				FileOutputStream out = new FileOutputStream("D:/data/arabidopsis_leafs/test.IMG")) {
			int byte1;
			boolean eof=false;int count=0;
			//copy the leading bytes unchanged
			for(int i=0;i<=52736;i++){
				byte1 = file1.read();
				out.write(byte1);
			}
			//write the next bytes through the byte order conversion, a 4-byte word at a time
			for(int i=0;i<=52224;i+=4){
				byte1 = little2big(file1.read()|file1.read()<<8|file1.read()<<16|file1.read()<<24);
				out.write(byte1);out.write(byte1>>8);out.write(byte1>>16);out.write(byte1>>24);
			}
			//copy the rest unchanged
			while(eof==false){
				byte1 = file1.read();
	            if(byte1 == -1){
	            	eof=true;
	            } else {
	            	out.write(byte1);
	            	count++;
	            }
            }
            System.out.println("finished: "+count);
            
    }
    //if there is an error, the error message is printed
    catch(IOException e) {
            System.out.println("Error - " + e.toString());
    }

}
	public static int little2big(int i) {
	    return ((i&0xff)<<24)+((i&0xff00)<<8)+((i&0xff0000)>>8)+((i>>24)&0xff);
	  }
}
