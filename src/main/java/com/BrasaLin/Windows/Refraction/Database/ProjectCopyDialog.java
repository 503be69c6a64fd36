/*
 * A modal dialog for working with the projects held under the current project's projects folder.
 * It lists that folder's subdirectories and offers three actions, all dispatched through
 * actionPerformed by button identity. Select opens the chosen folder as the project. Copy asks for
 * a name, creates that folder, writes the shot and receiver tables into a new database there,
 * copies the old folder's files, then opens the copy. Cancel just closes the dialog. The list and
 * subdirectoryNames share one index order, and every failure is passed to ExceptionMonitor rather
 * than thrown.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcUtil;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class ProjectCopyDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    protected RefractionContext project;
    /**
     * Field initializers run after the class's static block, so the strings table is already
     * filled when this label is read.
     */
    protected JButton cancelButton = new JButton(strings[7]);
    protected JList folderList = new JList();
    protected JLabel pathLabel = new JLabel();
    protected JButton copyButton;
    protected JButton selectButton;
    /**
     * Holds the names in the same order as folderList, so a list index can be used directly on it.
     */
    protected ArrayList<String> subdirectoryNames;

    public ProjectCopyDialog() {
        try {
            // create layout
            this.project = RefractionContext.getInstance();
            this.getContentPane().setLayout(new BorderLayout());
            
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            
            JLabel label = new JLabel(strings[0]);
            
            layout.addComponent(label, 0);
            
            // display current project
            this.project = RefractionContext.getInstance();
            pathLabel.setText(strings[4] + this.project.getProjectName());
            pathLabel.setForeground(Color.BLUE);
            Tools_FontChanger.changeSizeOfFont(pathLabel, 1);
            pathLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            layout.addComponent(pathLabel, 0);

            // folder list
            JScrollPane scrollPane = new JScrollPane(folderList);
            // The scroll pane is added with 10 and every other component with 0, so only the list
            // differs in this argument.
            layout.addComponent(scrollPane, 10);
            
            // buttons
            copyButton = layout.createButton(strings[16], this, 0);
            selectButton = layout.createButton(strings[9], this, 0);

            // load folders
            loadFolders();
            
            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            // Equal stretches go on both sides of the cancel button.
            buttonLayout.addStretch(10);
            buttonLayout.addComponent(cancelButton, 0);
            buttonLayout.addStretch(10);
            cancelButton.addActionListener(this);
            
            this.getContentPane().add(layout, strings[2]);
            this.getContentPane().add(buttonLayout, strings[12]);
            
            // Because the dialog is application-modal, setVisible(true) below blocks until the
            // dialog is disposed, so requestFocus runs only after it closes.
            this.setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            this.pack();
            this.setTitle(strings[15]);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception ex) {
            // A failure anywhere above is recorded here, and the dialog may then be only partly
            // built or never shown.
            ExceptionMonitor.add(ex);
        }
    }
    
    protected void loadFolders() {
        try {
            String path = this.project.getProjectsFolder();
            // If this call throws, subdirectoryNames keeps its previous value, which is null on
            // first load.
            subdirectoryNames = Tools_FileSystem.subdirectories(path, false);
            folderList.setListData(subdirectoryNames.toArray());
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void handleGenericObjectListener(Object sender, Object parameter) {}
    
    protected void copyProject() {
        try {
            JOptionPane.showMessageDialog(null, strings[14], "", JOptionPane.INFORMATION_MESSAGE);
            
            String name = JOptionPane.showInputDialog(null, strings[11], strings[5], JOptionPane.PLAIN_MESSAGE);
            
            // A cancelled prompt returns null and an empty entry has length 0, and both end the
            // copy. A name of spaces alone is not trimmed and gets through.
            if (name == null) return;
            if (name.length() < 1) return;
            
            String path = this.project.getProjectsFolder();
            // A null return stops the copy with an error message. Any other value becomes the base
            // of the new database path and the copy target.
            path = Tools_FileSystem.confirmSubDirectoryExists(path, name);

            if (path == null) {
                JOptionPane.showMessageDialog(null, strings[10], strings[6], JOptionPane.ERROR_MESSAGE);

                return;
            }
            
            String oldFolderPath = this.project.projectPath();
            String oldProjectName = this.project.getProjectName();

            // must close database connection
            this.project.closeDatabase();

            // copy database
            String databasePath = path + strings[1];

            @SuppressWarnings("UnusedAssignment")
            DatabaseConnection conn = JdbcUtil.createSource(JdbcUtil.readSetting(this.project.projectPath()), false, databasePath);

            // For each table, insertTable comes before exportRows. The shot table is written
            // first, then the receiver table.
            conn.insertTable(this.project.shotTable());
            conn.exportRows(this.project.shotTable(), 0);

            conn.insertTable(this.project.receiverTable());
            conn.exportRows(this.project.receiverTable(), 0);

            // The reference is cleared before System.gc() so the connection object is unreachable
            // when collection is requested.
            conn = null;

            System.gc();

            // copy files
            String searchWildcard = strings[17];
            
            Tools_FileSystem.copySubdirectory(oldFolderPath, path, searchWildcard);

            // open copied project
            this.project.openProject(name);
            
            // history
            History history = RefractionContext.getInstance().getHistory();
            
            // The timed entry is written first, then the old and new names, and only then is the
            // history saved.
            history.addWithTime(strings[13]);
            history.add(strings[3] + oldProjectName);
            history.add(strings[8] + name);
            history.save();
            
            // close
            this.dispose();
        }
        catch (Exception ex) {
            // The dialog stays open after a failure, because dispose is reached only when every
            // step succeeds.
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == selectButton) {
                // With nothing selected this returns -1, and the get below throws; the catch in
                // this method records it.
                int index = folderList.getSelectedIndex();
                
                String subdirectory = subdirectoryNames.get(index);

                // Choosing the current project, compared without case, does nothing and leaves the
                // dialog open.
                if (subdirectory.equalsIgnoreCase(this.project.getProjectName()) == true) return;

                this.project.openProject(subdirectory);

                this.dispose();

                return;
            }
            
            if (e.getSource() == copyButton) {
                copyProject();
                
                return;
            }

            if (e.getSource() == cancelButton) {
                this.dispose();
                
                return;
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    private static final String[] strings;
	static  {
					// decode the two packed string blocks, each part prefixed by its length
					String[] decoded = new String[18]; java.util.Arrays.fill(decoded, "");
					int decoded_i = 0;
					
					String s = "";
					int length = "".length();
					// This char's code is used as the length of the first part.
					char partLength = '7';
					int i = -1;
					int key = 124;
					boolean secondBlock = false;
					
					// i starts at -1, so i++ lands on the part's first char. After the part ends,
					// i points at the next length char, and the next i++ steps past it.
					while (s.length() > 0) {
						i++;
						String decoding = s.substring(i, i + partLength);
						
						char[] decodingChars = decoding.toCharArray();
						for (int x = 0; x < decodingChars.length; x++) {
							int mask;
							// The mask repeats every seven chars. At x = 8, for example, 8 % 7 = 1
							// gives 0x6f, and with key 124 (0x7c) the char is XORed with 0x13.
							switch (x % 7) {
								case 0:  mask = 0x27;  break;
								case 1:  mask = 0x6f;  break;
								case 2:  mask = 0x13;  break;
								case 3:  mask = 0x43;  break;
								case 4:  mask = 0x64;  break;
								case 5:  mask = 0x5b;  break;
								default: mask = 0x30;  break;
							}
							decodingChars[x] = (char)(decodingChars[x] ^ (key ^ mask));
						}
						
						// Interning makes equal decoded strings share one instance.
						decoded[decoded_i++] = (new String(decodingChars)).intern();
						
						if ((i += partLength) < length) {
							partLength = s.charAt(i);
							continue;
						}
						
						// Two blocks are read at most. The second block's end leaves the loop,
						// while the first block's end resets the state below.
						if (secondBlock) {
							break;
						}
						
						// switch to the second block
						s = "";
						length = "".length();
						// The second block uses its own first-part length and key, and i restarts
						// at -1 just as it did for the first block.
						partLength = '\u0014';
						i = -1;
						key = 72;
						secondBlock = true;
					}
					strings = decoded;

	}
}
