// Stand-in for the PC's NetBIOS name service (a Windows PC answers it itself; no PC here): answers
// a node status request on 127.0.0.1:137 with the PC's one workstation name, as RFC 1002 gives it,
// so that the phone's lookup (jcifs) finds the PC's name.
package swift.auth;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class PcNameService implements Runnable
{
    private final DatagramSocket socket;
    private final String name;

    public PcNameService(String name) throws Exception
    {
        this.name = name;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 137));
        Thread thread = new Thread(this, "PC name service");
        thread.setDaemon(true);
        thread.start();
    }

    public void run()
    {
        // One buffer is reused for every request, and answer() reads only bytes 0-1 and 12-45 of
        // it.
        byte[] request = new byte[576];
        while (true)
        {
            DatagramPacket in = new DatagramPacket(request, request.length);
            try
            {
                socket.receive(in);
                byte[] answer = answer(request);
                socket.send(new DatagramPacket(answer, answer.length, in.getSocketAddress()));
            }
            catch (Exception e)
            {
                // Any failure ends the thread, including the one receive() throws once close()
                // shuts the socket.
                return;
            }
        }
    }

    /** Header, the question's name, type NBSTAT, class IN, TTL 0, one name, 46 bytes of statistics. */
    private byte[] answer(byte[] request)
    {
        // 121 bytes: 12 of header, 34 of question name, 10 for type, class, TTL and data length,
        // then 65 of data (the name count, one 18-byte entry, 46 bytes of statistics).
        ByteBuffer out = ByteBuffer.allocate(12 + 34 + 10 + 1 + 18 + 46);
        // The answer echoes the request's two-byte transaction id. Flags 0x8400 mark an
        // authoritative response, followed by 0 questions, 1 answer, 0 authority and 0 additional
        // records.
        out.put(request, 0, 2).putShort((short) 0x8400).putShort((short) 0).putShort((short) 1)
                .putShort((short) 0).putShort((short) 0);
        // Copies the request's 34-byte encoded name from offset 12, so a request must be at least
        // 46 bytes. The data length 65 must match the bytes put after it.
        out.put(request, 12, 34).putShort((short) 0x21).putShort((short) 1).putInt(0)
                .putShort((short) (1 + 18 + 46));
        byte[] entry = new byte[18];
        // The name is padded with spaces to 15 bytes, and byte 15 stays 0 as the workstation
        // suffix.
        Arrays.fill(entry, 0, 15, (byte) ' ');
        System.arraycopy(name.getBytes(), 0, entry, 0, Math.min(15, name.length()));
        entry[16] = 0x04; // unique, B node, active
        out.put((byte) 1).put(entry);
        return out.array();
    }

    public void close()
    {
        socket.close();
    }
}
