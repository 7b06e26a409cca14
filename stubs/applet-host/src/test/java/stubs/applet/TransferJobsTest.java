package stubs.applet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.samsung.swift.service.fx.UploadServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The applet's jobs, run from the example host against 001's UploadServer and the phone's HTTP stand-in. */
public class TransferJobsTest {
    static File pc, phone;
    static String base;
    static AppletHost host;

    @BeforeClass
    public static void start() throws Exception {
        pc = Files.createTempDirectory("pc").toFile();
        phone = Files.createTempDirectory("phone").toFile().getCanonicalFile();
        System.setProperty("user.home", pc.getPath());
        PhoneHttpServer http = new PhoneHttpServer(phone, 0).start();
        base = "http://127.0.0.1:" + http.server.getAddress().getPort();
        UploadServer.getInstance(6790).startup();
        host = new AppletHost(new URL(base + "/"));
        host.run("setNotficationCallback\tprogress\tpageLoaded");
    }

    static byte[] data(int size) {
        byte[] b = new byte[size];
        new Random(size).nextBytes(b);
        return b;
    }

    static File write(File dir, String name, byte[] data) throws Exception {
        return Files.write(new File(dir, name).toPath(), data).toFile();
    }

    /** Waits for the page's first call, from the index given on, that holds all the parts. */
    static int await(int from, String... parts) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            synchronized (host.window.calls) {
                for (int i = from; i < host.window.calls.size(); i++) {
                    String call = host.window.calls.get(i);
                    if (Arrays.stream(parts).allMatch(call::contains)) return i + 1;
                }
            }
        }
        throw new AssertionError("no page call with " + Arrays.toString(parts) + " in " + host.window.calls);
    }

    static int mark() {
        synchronized (host.window.calls) {
            return host.window.calls.size();
        }
    }

    static void upload(File file, String id, boolean overwrite) throws Exception {
        host.run("addUpload\t" + file + "\t" + base + phone + "/" + file.getName() + "\t" + file.length() + "\t" + overwrite + "\t" + id);
        host.run("startUpload");
    }

    /** The file dialog that the applet shows, found as the user sees it. */
    static JFileChooser chooser() throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50))
            for (Window w : Window.getWindows()) {
                JFileChooser c = w.isShowing() ? find(w) : null;
                if (c != null) return c;
            }
        throw new AssertionError("no file dialog");
    }

    static JFileChooser find(Component c) {
        if (c instanceof JFileChooser) return (JFileChooser) c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                if (find(child) != null) return find(child);
        return null;
    }

    @Test
    public void chooseFilesAndUploadTwo() throws Exception {
        File a = new File(pc, "photo.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", a);
        File b = write(pc, "notes.txt", data(300000));
        int at = mark();
        host.run("selectFiles\ten\tSelect files\t\tUpload\tfilesChosen\tcancelled");
        JFileChooser dialog = chooser();
        AtomicReference<Object> thumbnail = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            dialog.setCurrentDirectory(pc);
            thumbnail.set(dialog.getIcon(a));
            dialog.setSelectedFiles(new File[] { a, b });
            dialog.approveSelection();
        });
        assertNotNull(thumbnail.get());
        at = await(at, "filesChosen", a.getPath(), b.getPath(), "cancelled");
        upload(a, "a", false);
        upload(b, "b", false);
        await(at, "msgType:2");
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(phone, a.getName()).toPath()));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(phone, b.getName()).toPath()));
    }

    @Test
    public void overwriteAnExistingFileAndCancelAnother() throws Exception {
        File replaced = write(phone, "replaced.bin", data(2000));
        File newer = write(pc, "replaced.bin", data(400000)), cancelled = write(pc, "cancelled.bin", data(40000000));
        String dest = base + phone + "/replaced.bin";
        int at = mark();
        upload(newer, "r", false);
        await(at, "msgType:3", "errorCode:3", dest);
        host.run("resumeUpload\t" + newer + "\t" + dest + "\ttrue");
        at = await(at, "msgType:2");
        assertArrayEquals(data(400000), Files.readAllBytes(replaced.toPath()));

        upload(cancelled, "c", false);
        await(at, "msgType:0", "context:\"c\"");
        host.run("removeUpload\t" + cancelled + "\t" + base + phone + "/cancelled.bin");
        FilenameFilter parts = (dir, name) -> name.startsWith("cancelled.bin");
        for (int i = 0; i < 100 && phone.list(parts).length > 0; i++) Thread.sleep(100);
        assertEquals(0, phone.list(parts).length);
    }

    @Test
    public void chooseAFolder() throws Exception {
        File folder = new File(pc, "downloads");
        folder.mkdir();
        int at = mark();
        host.run("selectFolder\ten\tDownload to\tAll Folders\tDownload\t" + pc + "\tfolderChosen\tcancelled");
        JFileChooser dialog = chooser();
        SwingUtilities.invokeAndWait(() -> {
            dialog.setSelectedFile(folder);
            dialog.approveSelection();
        });
        await(at, "folderChosen[" + folder + File.separator + ", cancelled]");
    }

    @Test
    public void downloadTwoFilesAndResumeOneThatBreaksOff() throws Exception {
        write(phone, "one.bin", data(300000));
        File two = write(phone, "two.bin", new byte[400000]);
        File local = new File(pc, "two.bin");
        int at = mark();
        for (String name : new String[] { "one.bin", "two.bin" })
            host.run("addDownload\t" + base + "/ws/fcgiphp/julf" + phone + "/" + name + "\t" + new File(pc, name)
                    + "\t" + (name.equals("one.bin") ? 300000 : 600000) + "\tfalse\t" + name);
        host.run("startDownload");
        // two.bin ends short of its length: the download breaks off and, its retries used up, is reported;
        // the user resumes it, and it goes on from where it stood
        at = await(at, "msgSrc:1,msgType:3,errorCode:2", "two.bin");
        write(phone, "two.bin", data(600000));
        host.run("resumeDownload\t" + base + "/ws/fcgiphp/julf" + phone + "/two.bin\t" + local + "\tfalse");
        await(at, "msgSrc:1,msgType:2");
        assertArrayEquals(data(300000), Files.readAllBytes(new File(pc, "one.bin").toPath()));
        byte[] expected = data(600000);
        Arrays.fill(expected, 0, 400000 - 4096, (byte) 0);
        assertArrayEquals(expected, Files.readAllBytes(local.toPath()));
        assertEquals(600000, two.length());
    }

    @Test
    public void progressReachesThePage() throws Exception {
        File big = write(pc, "big.bin", data(3000000));
        int at = mark();
        upload(big, "big", false);
        at = await(at, "progress[{msgSrc:0,msgType:0", "context:\"big\"");
        at = await(at, "progress[{msgSrc:0,msgType:1", "context:\"big\"", "fP:100");
        await(at, "progress[{msgSrc:0,msgType:2", "tP:100");
    }

    @Test
    public void downloadOfAFileThatIsNotOnThePhoneIsReported() throws Exception {
        String source = base + "/ws/fcgiphp/julf" + phone + "/missing.bin";
        File local = new File(pc, "missing.bin");
        int at = mark();
        host.run("addDownload\t" + source + "\t" + local + "\t10\tfalse\tm");
        host.run("startDownload");
        await(at, "msgSrc:1,msgType:3,errorCode:-1", "missing.bin");
        host.run("removeDownload\t" + source + "\t" + local);
    }

    @Test
    public void uploadServerAnswersAHeaderThatArrivesInTwoReads() throws Exception {
        File dest = write(phone, "split.txt", "ext=part".getBytes());
        write(phone, "split.txt.part", new byte[0]);
        byte[] header = ("destFile=" + dest + "\ndataStart=0\ndataSize=2\n").getBytes();
        try (Socket socket = new Socket("127.0.0.1", 6790)) {
            socket.setSoTimeout(10000);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeBytes("SWIFTFTP");
            out.writeInt(header.length);
            out.flush();
            Thread.sleep(300);
            out.write(header);
            out.writeBytes("hi");
            out.flush();
            assertTrue(socket.getInputStream().read(new byte[200]) > 0);
        }
        assertEquals("hi", new String(Files.readAllBytes(dest.toPath())));
    }
}
