/*
 * Lists the drive roots that look like drives, other than CD and Local drives, as a column of
 * grouped radio buttons, preselecting a removable one, and returns the chosen root's path. If no
 * drive qualifies, it shows a message pointing to Browse instead. Each button's label is the
 * system's type description, then ": " and the part of the root before its last colon.
 */
package syncplaylist;

import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileSystemView;

class SelectDrivePanel extends JPanel {    
    
    public SelectDrivePanel() {
        FileSystemView fsv = FileSystemView.getFileSystemView();
        File[] f = File.listRoots();
        int selected = -1;
        for (int i = 0; i < f.length; i++) {
            String drive = f[i].toString().toUpperCase();
            String name = fsv.getSystemTypeDescription(f[i]);
            if (name == null) name = "";
            
            // Both flags stay false unless the description is longer than the prefix and does not
            // start with it, so roots with empty or short descriptions are left out. For example,
            // "CD Drive" gives notCD false, and "Disk" gives notLocal false.
            boolean notCD = false;
            boolean notLocal = false;
            
            if (name.length() > 2) {
                if (!(name.substring(0,2).equals("CD"))) {
                    notCD = true;
                } 
            } 
            
            if (name.length() > 5) {
                if (!(name.substring(0,5).equals("Local"))) {
                    notLocal = true;
                } 
            } 
            
            if (fsv.isDrive(f[i]) && notCD && notLocal) {
                // For example, a root "E:\" described as "Removable Disk" gets the label
                // "Removable Disk: E".
                int sep = drive.lastIndexOf(":");
                if (sep != -1) {
                    driveNames.add(fsv.getSystemTypeDescription(f[i]) + ": " + drive.substring(0, sep));
                } else {
                    driveNames.add(fsv.getSystemTypeDescription(f[i]) + ": " + drive);    
                }
                // drivePaths stays parallel to driveNames and, later, to buttons, so index k links
                // a button to its root path.
                drivePaths.add(f[i].toString());
                if (name.length() > 9) {
                    // If several roots are removable, the last one listed is preselected.
                    if (name.substring(0,9).equals("Removable")){
                        selected = driveNames.size() - 1;
                    }
                }
            }
        }
        
        int n = driveNames.size();
        if (n > 0) {
            setLayout(new GridLayout(n, 1));
            for (int k = 0; k < n; k++) {
                JRadioButton button = new JRadioButton(driveNames.get(k));
                if (selected == k) {
                    button.setSelected(true);
                }
                buttons.add(button);
                group.add(button);
                add(button);
            }
        } else {
            setLayout(new GridBagLayout());
            selected = -1;
            JTextArea notFoundMsg = new JTextArea(5,50);
            notFoundMsg.setWrapStyleWord(true);
            notFoundMsg.setLineWrap(true);
            notFoundMsg.setEditable(false);
            notFoundMsg.setBackground(this.getBackground());
            notFoundMsg.append("No USB Drives were found.\n\n" +
                               "Cancel and insert a Removable Drive or\n" +
                               "select Browse to browse the File System");
            add(notFoundMsg, new GBC(0,0).setInsets(2));            
        }
    }   

    /**
     * Returns null when there are no drives or no button is selected.
     */
    public String getSelectedDrive(){
        for (int k = 0; k < buttons.size(); k++) {
            if (buttons.get(k).isSelected()) {
                return drivePaths.get(k);
            }
        }
        return null;
    }    
    
    /**
     * Field initializers run before the constructor body, so these lists exist when the
     * constructor fills them even though they are declared below it.
     */
    private ArrayList<String> driveNames = new ArrayList<>();
    private ArrayList<String> drivePaths = new ArrayList<>();
    private ButtonGroup group = new ButtonGroup();
    private ArrayList<JRadioButton> buttons = new ArrayList<>();
}
