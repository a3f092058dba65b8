/*
 * Scans the given directories for playlist files and shows one radio button per file, grouped
 * under a heading for each directory. WPL files from every directory come first, titled through
 * PlaylistUtility; with m3u set, a second pass adds M3U files titled by file name. Each Label
 * records the button index where a group starts, and the layout pass uses these to place
 * separators and headings and to pair buttons two per row. Files whose title can't be read are
 * collected and shown in one warning dialog while the panel is built.
 */
package syncplaylist;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileSystemView;

public class PlaylistSelectionPanel extends JPanel
	{	public PlaylistSelectionPanel(ArrayList<File> locations)
			{	initialize(locations, false);
			}
	
		public PlaylistSelectionPanel(ArrayList<File> locations, boolean m3u)
			{	initialize(locations, m3u);
			}
	
		private void initialize(ArrayList<File> locations, boolean m3u)
			{	for(File dir : locations)
					if(dir.exists())
						{	FileSystemView fsv = FileSystemView.getFileSystemView();
							// With file hiding off, hidden files are listed too.
							File[] files = fsv.getFiles(dir, false);
							boolean hasFile = false;
							for(File file : files)
								{	String pl = file.toString().toLowerCase();
									// The lowercased path must end in ".wpl" and not start with
									// it: "Mix.WPL" matches, while "mix.wpl.bak" fails because k
									// is not length - 4.
									int k = pl.lastIndexOf(".wpl");
									if(k > 0)
										if(k == pl.length() - 4)
											try
												{	String title = PlaylistUtility.getPlaylistTitle(file);
													title = PlaylistUtility.getFilteredString(title);
													// A heading is added only before a directory's first
													// readable playlist, with count set to the index
													// that playlist's button will get; a directory whose
													// files all fail gets no heading.
													if(!hasFile)
														{	String type = "";
															// The format suffix is added only when both formats
															// are listed.
															if(m3u)
																type = "WPL - Windows Media Player";
															labels.add(new Label(dir, buttons.size(), type));
															hasFile = true;
														}
													buttons.add(new PlaylistButton(file, title, false));
												}
											catch(Exception e)
												{	errorList.add(new PlaylistErrorSet(file, e.getMessage()));
												}
								}
						}
					
			if(m3u)
				for(File dir : locations)
					if(dir.exists())
						{	FileSystemView fsv = FileSystemView.getFileSystemView();
							File[] files = fsv.getFiles(dir, false);
							boolean hasFile = false;
							for(File file : files)
								{	String pl = file.toString().toLowerCase();
									int k = pl.lastIndexOf(".m3u");
									if(k > 0)
										if(k == pl.length() - 4)
											{	if(!hasFile)
													{	String type = "M3U - MPEG 3 URL";
														labels.add(new Label(dir, buttons.size(), type));
														hasFile = true;
													}
												String fn = file.getName();
												// Drops the last four characters, keeping the name's
												// case: "Road Trip.m3u" becomes "Road Trip".
												String title = fn.substring(0, fn.length() - 4);
												buttons.add(new PlaylistButton(file, title, true));
											}
								}
						}
					if(!buttons.isEmpty())
						{	setLayout(new GridBagLayout());
							int row = 0;
							for(int i = 0; i < buttons.size(); i++)
								{	String label = getLabel(i);
									if(label != null)
										{	if(row > 0)
												{	add(new CustomLine(Color.DARK_GRAY, 2), new GBC(0, row, 2, 1).setInsets(2, 0, 2, 0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0));
													row++;
												}
											add(new JLabel(label), new GBC(0, row, 2, 1).setInsets(2).setAnchor(GridBagConstraints.WEST).setWeight(100, 100));
											row++;
										}
									add(buttons.get(i), new GBC(0, row).setInsets(2).setAnchor(GridBagConstraints.WEST).setWeight(100, 100));
									// the next button shares this row unless it starts a new labelled group
									if(getLabel(i + 1) == null)
										{	i++;
											// At the last index, getLabel(size) is null, so i
											// reaches size and nothing is added.
											if(i < buttons.size())
												add(buttons.get(i), new GBC(1, row).setInsets(2).setAnchor(GridBagConstraints.WEST).setWeight(100, 100));
										}
									row++;
								}
						}
					else add(new JLabel("No Playlists were found."));
					// The dialog is modal and is shown from the constructor, so construction waits
					// until it is dismissed.
					if(!errorList.isEmpty())
						JOptionPane.showMessageDialog(Main.syncFrame, new PlaylistErrorPanel(errorList), "Playlist Read Errors", JOptionPane.WARNING_MESSAGE);
				}
	
		/**
		 * Linear search for a group starting at this index; returns null for any index that starts
		 * no group, including indices past the end.
		 */
		private String getLabel(int index)
			{	for(Label label : labels)
					if(label.count == index)
						return label.title;
				return null;
			}
		
		/**
		 * A heading's text is the directory's absolute path plus " - type" when a type is given.
		 */
		private class Label
			{	public String title;
				public int count;
				
				public Label(File dir, int count, String type)
					{	String trail = "";
						if(type.length() != 0)
							trail = " - " + type;
						title = dir.getAbsolutePath() + trail;
						this.count = count;
					}
			}
		
		/**
		 * Files of all selected buttons in button order; an empty array when none is selected.
		 */
		public File[] getSelectedFiles()
			{	ArrayList<File> selected = new ArrayList<>();
				for(PlaylistButton button : buttons)
					if(button.isSelected())
						selected.add(button.getFile());
				return selected.toArray(new File[selected.size()]);
			}
		
		/**
		 * First selected button, or null if none is selected.
		 */
		public PlaylistButton getSelectedButton()
			{	for(PlaylistButton button : buttons)
					if(button.isSelected())
						return button;
				return null;
			}
	
		public int getFileCount()
			{	return buttons.size();
			}
	
		/**
		 * Empties the group and re-adds every button only when state is true, so true means one
		 * selection at a time with the first button preselected, and false means independent
		 * buttons with none selected. The elements are copied into a list first so that removing
		 * them does not disturb the enumeration.
		 */
		public void setGroup(boolean state)
			{	Enumeration elements = Collections.enumeration(Collections.list(group.getElements()));
				while(elements.hasMoreElements())
					group.remove((PlaylistButton) elements.nextElement());
					
				for(PlaylistButton button : buttons)
					{	if(state)
							group.add(button);
						button.setSelected(false);
					}
					
				if(state && !buttons.isEmpty())
					buttons.get(0).setSelected(true);
			}
		
		public void setButtonsEnabled(boolean state)
			{	for(PlaylistButton button : buttons)
					button.setEnabled(state);
			}
		
		/**
		 * Field initializers run before any constructor body, so these lists exist when initialize
		 * fills them.
		 */
		private final ArrayList<PlaylistErrorSet> errorList = new ArrayList<>();
		private final ArrayList<PlaylistButton> buttons = new ArrayList<>();
		private final ButtonGroup group = new ButtonGroup();
		private final ArrayList<Label> labels = new ArrayList<>();
	}
