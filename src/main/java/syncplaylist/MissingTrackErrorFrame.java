/*
 * Shows a list of track names in a read-only, scrollable window with Close and Save buttons. The
 * constructor builds the whole window from the list it is given and keeps that list by reference,
 * so Save writes whatever the list holds at that moment. Close only disposes the frame. Save opens
 * a chooser limited to ".log" files, hands the chosen file to writeFile, and then disposes the
 * frame.
 */
package syncplaylist;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MissingTrackErrorFrame extends JFrame
	{	private Image logoImage;
		public static final String TITLE = "SyncPlaylist - Missing Track Error Log";
		public static final int DEFAULT_WIDTH = 900;
		public static final int DEFAULT_HEIGHT = 450;
		private ArrayList<String> missingTracks;
		
		public MissingTrackErrorFrame(ArrayList<String> tracks)
			{	missingTracks = tracks;
				
				// The icon is resolved relative to SyncFrame's class. If reading fails, the stack
				// trace is printed and logoImage stays null when passed to setIconImage.
				URL url = SyncFrame.class.getResource("images/SyncIcon.png");
				try	{ logoImage = ImageIO.read(url); }
					catch(IOException e)
						{	e.printStackTrace();
						}
				setIconImage(logoImage); 
				
				double frameWidth = DEFAULT_WIDTH;
				double frameHeight = DEFAULT_HEIGHT;
				
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				// Centres the default-sized frame, then shifts it 20 right and 30 down; on a
				// 1920x1080 screen x = (1920-900)/2+20 = 530 and y = (1080-450)/2+30 = 345.
				double xLocation = (screenSize.getWidth() - DEFAULT_WIDTH)/2 + 20;
				double yLocation = (screenSize.getHeight() - DEFAULT_HEIGHT)/ 2 + 30;
				// A screen narrower or shorter than the default size gives a negative position (an
				// 800-wide screen gives x = -30), so the frame is placed at the origin and sized
				// to the whole screen.
				if(xLocation < 0 || yLocation < 0)
					{	xLocation = 0;
						yLocation = 0;
						frameWidth = screenSize.getWidth();
						frameHeight = screenSize.getHeight();
					}
	
				setTitle(TITLE);
				setSize((int)frameWidth, (int)frameHeight);
				setLocation((int)xLocation, (int)yLocation);
					
				JPanel missingTrackPanel = new JPanel();
				
				JTextArea textArea = new JTextArea(20, 70);
				textArea.setEditable(false);
				textArea.append("The Following Tracks Could Not Be Found: \n");
				// Each track goes on its own line below the header, with a blank line after the
				// header.
				for(int i = 0; i < missingTracks.size(); i++)
					textArea.append("\n" + missingTracks.get(i));
					
				JScrollPane pane = new JScrollPane(textArea);
				missingTrackPanel.add(pane);
				
				JPanel buttonPanel = new JPanel();
				
				JButton closeButton = new JButton("Close");
				closeButton.addActionListener(new ActionListener()
					{	@Override
						public void actionPerformed(ActionEvent e)
							{	closeFrame();
							}
					});
				
				buttonPanel.add(closeButton);
				
				JButton saveButton = new JButton("Save");
				saveButton.addActionListener(new ActionListener()
					{	@Override
						public void actionPerformed(ActionEvent e)
							{	saveMissingTracks();
							}
					});
				
				buttonPanel.add(saveButton);
				
				add(missingTrackPanel, BorderLayout.CENTER);
				add(buttonPanel, BorderLayout.SOUTH);
			}
	
		public void closeFrame()
			{	dispose();
			}
		/**
		 * Offers only the "log" filter, with a suggested file name in the chooser's starting
		 * directory.
		 */
		public void saveMissingTracks()
			{	JFileChooser chooser = new JFileChooser();
				ExtensionFileFilter filter = new ExtensionFileFilter();
				filter.addExtension("log");
				filter.setDescription("Log File");
				chooser.setFileFilter(filter);
				chooser.setAcceptAllFileFilterUsed(false);
				chooser.setMultiSelectionEnabled(false);
	
				File userDir = chooser.getCurrentDirectory();
				// The suggested file name is joined with the platform separator.
				File logFile = new File(userDir.toString() + File.separator + "SyncPlaylistError.log");
				chooser.setSelectedFile(logFile);
	
				int result = chooser.showSaveDialog(this);
				if(result == JFileChooser.APPROVE_OPTION)
					writeFile(chooser.getSelectedFile());
				// Runs whether the dialog was approved or cancelled, so the window closes either
				// way.
				dispose();
			}
		/**
		 * Builds a header and then one track per line. It creates any missing parent directories
		 * and writes the text. A write failure is reported in a message dialog instead of being
		 * thrown.
		 */
		public void writeFile(File destination)
			{	StringBuilder builder = new StringBuilder();
				builder.append("/* The Following Tracks Could Not Be Read */\n");
				for(int i = 0; i < missingTracks.size(); i++)
					{	builder.append("\n");
						builder.append(missingTracks.get(i));
					}
					
				String contents = builder.toString();
				
				// The parent path is the text before the last separator:
				// "/home/u/logs/SyncPlaylistError.log" gives "/home/u/logs", while a bare name
				// gives -1, so no directories are made.
				int filePos = destination.toString().lastIndexOf(File.separator);
				String outdir = null;
				if(filePos > -1 && filePos < destination.toString().length())
					outdir = destination.toString().substring(0, filePos);
					
				if(outdir != null)
					{	File outDir = new File(outdir);
						if(!outDir.exists())
							outDir.mkdirs();
					}
	
				// FileWriter replaces any existing contents, and the try-with-resources block
				// closes the writer even if write fails.
				try (BufferedWriter output = new BufferedWriter(new FileWriter(destination))) 
					{ output.write(contents, 0, contents.length()); }
					catch(IOException ex)
						{	JOptionPane.showMessageDialog(this, "Unable To Write a Log File:\n" + destination.toString());
						}
			}
	}
