// Stand-in for the editor, another program: it only marks in its folder that it was started.
public class SmartEditor {
    public static void main(String[] args) throws Exception {
        new java.io.File("SmartEditor.started").createNewFile();
    }
}
