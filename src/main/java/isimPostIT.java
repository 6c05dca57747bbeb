/*
 * Shows desktop sticky notes as undecorated windows, loaded from the plain-text file postit.data
 * in the working directory. The whole list is written back after each mouse release on a note,
 * each Apply and each new note. The outer constructor parses the file into the shared postit
 * vector of ThePostIT windows and shows them. Each note paints its background, a scribble grid,
 * wrapped text and a row of Pulsante buttons through an off-screen buffer, and handles button
 * presses, dragging to move and its corner button to resize. Text is edited in a per-note
 * modifyPostFrame, whose Apply copies the text back and saves.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JWindow;

public class isimPostIT extends JFrame {
	
	/**
	 * True between a "[content]" line and the next marker, so that lines are taken as note text
	 * instead of key=value pairs.
	 */
	boolean 	readContent=false;
	int 		totPostit=0;	//numero di intestazioni [postit] lette
	
	/*
	 * totPostit = 0 solo al primo [postit]: a quel punto non c'è ancora nessun postit da aggiungere
	 * */
	
	//elenco dei postit
	
	Vector<ThePostIT> postit;
	
	//vari Dialog
	
	SliderDialog aboutDialog;
	
	public isimPostIT()
	{      
		setFont(new Font("Arial",Font.PLAIN,10));
		setTitle("Post IT");
		setSize(200,200);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		
		postit=new Vector<ThePostIT>();
		
		String readLine;
		
		// These values carry over between notes: a note that omits a key inherits the previous
		// note's value, or 0 for the first.
		int id=0,xpos=0,ypos=0,xdim=0,ydim=0;
		String content="";
		
		FileInputStream data=null;

		// A missing file raises FileNotFoundException, an IOException, so control reaches the
		// branch that creates the file with one default note.
		try {
			//legge postit.data se c'è
			data=new FileInputStream("postit.data");
		} catch (IOException e)
		{
			try {
				//il file postit.data non esiste: lo crea
				File f=new File ("postit.data");
				f.createNewFile();
				data=new FileInputStream("postit.data");
				//il flusso aperto qui sopra legge poi le righe scritte sotto: il postit predefinito si vede
				BufferedWriter out = new BufferedWriter(new FileWriter("postit.data"));
	            
				out.write("[postit]\n");
				out.write("id=0\n");
				out.write("xpos=100\n");
				out.write("ypos=100\n");
				out.write("xdim=100\n");
				out.write("ydim=100\n");
				out.write("[content]\n");
				out.write("temp content\n");
				out.write("[END]\n");
				
				out.close();
				
			}
			catch (Exception e1)
			{	
				e1.printStackTrace();
				}
		}
		
		// If data is still null because creation failed, building the reader throws and the catch
		// below ends loading with an empty list.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(data))) //chiude il file anche se la lettura fallisce
		{
			
			// Trace of the default file: "[postit]" adds nothing and sets totPostit to 1, the keys
			// fill id and the four geometry values, "temp content" becomes "temp content\n", and
			// "[END]" adds the note and stops.
			while ((readLine = in.readLine()) != null)
			{
				// A note is added only when the next marker arrives, so a file without "[END]"
				// loses its last note. A text line reading exactly "[postit]" or "[END]" is taken
				// as a marker on reload.
				if(readLine.equals("[postit]") || readLine.equals("[END]"))
				{
					
					if(totPostit!=0)
						postit.add(new ThePostIT(id,xpos,ypos,xdim,ydim,content));
					
					if(readLine.equals("[END]")) break;
					totPostit++;
					readContent=false; //altrimenti le chiavi del prossimo postit finirebbero nel contenuto
				}
				else if(readLine.equals("[content]"))
				{
					content="";
					readContent=true;
				}
				else if (readContent) content+=readLine+'\n';
				else
				{
					StringTokenizer tokenizer = new StringTokenizer(readLine);
					// With "=" as delimiter, "xpos=100" gives key "xpos" and then "100". Unknown
					// keys are ignored. An empty line, or a known key with nothing after "=",
					// throws NoSuchElementException, which ends loading and keeps the notes added
					// so far.
					String key = tokenizer.nextToken ( "=" );
					
					if(key.equals("id")) id=Integer.parseInt(tokenizer.nextToken("="));
					else if(key.equals("xpos")) xpos=Integer.parseInt(tokenizer.nextToken("="));
					else if(key.equals("ypos")) ypos=Integer.parseInt(tokenizer.nextToken("="));
					else if(key.equals("xdim")) xdim=Integer.parseInt(tokenizer.nextToken("="));
					else if(key.equals("ydim")) ydim=Integer.parseInt(tokenizer.nextToken("="));
					
				}
				
		}
	}
	catch (Exception e)
	{
		e.printStackTrace();
		
	}
	
	// Only the note windows are made visible here. The frame itself is never shown by this
	// constructor.
	for(int i=0; i<postit.size(); i++) //mostra i postit
	{ postit.elementAt(i).setVisibility(true); }
}
	
	public void reloadAllPostit()
	{
		// This shows every note in the list, including any that were hidden.
		for(int i=0; i<postit.size(); i++)
		postit.elementAt(i).setVisibility(true);
	}
	
	public void hideAllPostit()
	{
		for(int i=0; i<postit.size(); i++)
		postit.elementAt(i).setVisibility(false);		
	}
	
	public void saveAllPostit()
	{
		// The file is rewritten from scratch, so every note in the list must be written before
		// "[END]" or it is lost on the next load; the writer is closed even when a write fails.
		try (BufferedWriter out = new BufferedWriter(new FileWriter("postit.data")))
        {
			//-------- salva postit.data
			
            ThePostIT tempPostit;
            
            for(int i=0; i<postit.size(); i++)
            {
            	tempPostit=postit.elementAt(i);
            	
            	out.write("[postit]\n");
            	out.write("id="+tempPostit.idPostit+"\n");
                out.write("xpos="+tempPostit.xPos+"\n");
                out.write("ypos="+tempPostit.yPos+"\n");
                out.write("xdim="+tempPostit.xDim+"\n");
                out.write("ydim="+tempPostit.yDim+"\n");
                out.write("[content]\n");
                // Content loaded from the file already ends with '\n': it is added only when missing.
                out.write(tempPostit.content.endsWith("\n") ? tempPostit.content : tempPostit.content+"\n");
            }
            out.write("[END]\n");
        
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        }
	}
	
	public static void main (String []args)
	{
		new isimPostIT();
	}

	/**
	 * For ids 0 and 3 the new note gets 4. It is saved before being shown, so it survives even if
	 * no mouse release follows.
	 */
	public void addNewPostit()
	{		
		// The new id is one more than the highest id in use (0 with no notes).
		int maxId=-1;
		for(int i=0; i<postit.size(); i++)
		{ if(postit.elementAt(i).idPostit>maxId) maxId=postit.elementAt(i).idPostit; }
		postit.add(new ThePostIT(maxId+1,300,300,300,300,"nothing"));
		saveAllPostit();
		reloadAllPostit();
	}
	
	
	/**
	 * The removed window remains hidden because reloadAllPostit only reaches notes still in the
	 * list. The list is not saved here.
	 */
	public void deletePostit(ThePostIT PostitCurr)
	{
		//nasconde tutti e rimuove il postit attuale 
		
		hideAllPostit();
		
		postit.removeElement(PostitCurr);
		PostitCurr.modpost.dispose(); //chiude la sua finestra di modifica
		
		reloadAllPostit();
		
	}
	
	/**
	 * Returns true when at least one note has its show flag set, which setVisibility keeps in step
	 * with the window.
	 */
	public boolean checkHidePostit()
	{
		int count=0;
		for(int i=0; i<postit.size(); i++)
		{
			if(postit.elementAt(i).show) count++;	
		}
		
		if(count!=0) return true;
		else return false;
		
	}
	
	/**
	 * A modal About dialog, created on first request and shared by all notes. Pressing anywhere on
	 * its panel hides it, and it is reused the next time.
	 */
	class SliderDialog extends JDialog
	{
		public SliderDialog ()
		{
			super(isimPostIT.this,"About",true);
			setSize(200,130);
			JPanel tp=new JPanel();
			tp.addMouseListener(new MouseAdapter()
					{
				public void mousePressed(MouseEvent evt)
				{
					setVisible(false);
				}
					});
			
			tp.add(new JLabel("<html><body><center><font size=\"2\">This software was made by</font><br><font size=\"3\"><b>Nick_Example</font></b><br><font size=\"1\">also known as</font><br><font size=\"3\"><b>Alex Example</b></font><br><font size=\"2\"><a href=\"mailto:alex@author.example\">alex@author.example</a></font></center></body></html>"));
			add(tp);
		}
	}
	
	/**
	 * A single note window, owned by its own new frame. Its position and size fields are what
	 * saveAllPostit writes out.
	 */
	class ThePostIT extends JWindow
	{
		//grafica di scarabocchi
		int [][]graphicLayer;
		/**
		 * The drag handler marks cells only while this is true. Otherwise a drag moves the window.
		 */
		boolean isDrawing=false;
		int quadDim=2; //ogni quadratino è quadDim*quadDim pixel
		int dimGraphicLayer=150/quadDim;
		
		//propietà grafiche
		private BufferedImage buffer;	//per doppio buffer
		private Image image;
		/**
		 * The press point inside the window. Dragging offsets the window by the pointer's movement
		 * from this point, which keeps the grabbed spot under the cursor.
		 */
		private int xCurr,yCurr; 		//per muovere il post-it
		ThePostIT thisClass;
		
		//proprietà postit
		Font fontMenuPostit;
		Font fontMenuPostitBOLD;
		Font fontPostit;
		
		private final int BORDER_LEFT= 5;
		private final int BORDER_TOP= 20;
		
		private final int WIDTH_FONT=7;
		private final int HEIGHT_FONT=10;
		private final int MAX_CHAR_PER_ROW=100;
		private final int MAX_ROWS=97;
		
		private int xPos=0; 
		private int yPos=0;
		private String content; 
		private int idPostit;
		
		private int xDim=300;
		private int yDim=300;

		int btnCloseWidth=10; 		//larghezza del pulsate di chiusura;
		int btnCloseHeight=10; 	//lunghezza del pulsate di chiusura;
		Image btnCloseImage;	//immagine del pulsante di chiusura
		Image btnResizeImage;	//immagine del pulsante di veloceradimensionamento
		Image btnNewImage;		//immagine del pulsante di nuovo post it
		Image btnDelImage;		//immagine del pulsante di cancellazione del postit
		Image btnModifyImage;	//immagine del pulsante di modifica post-it
		Image btnAboutImage;	//immagine del pulsante di Informazioni
		
		/**
		 * Five buttons in this order: Modifica, Elimina, Nuovo, Chiudi, About. The loops below use
		 * the literal 5 as their count.
		 */
		Pulsante[] pulsanti;
		Pulsante resizePostit;
		boolean btnResizePressed=false;
		
		boolean show=false; 	//false=nascosto; true=visibile
		
		modifyPostFrame modpost;
		
		public ThePostIT (int idPostit, int xPos, int yPos, int xDim, int yDim, String content)
		{
			super(new JFrame());
			
			graphicLayer=new int [dimGraphicLayer][dimGraphicLayer];
			
			thisClass=this;
			fontPostit=new Font ("Courier New",Font.PLAIN,11);
			fontMenuPostit=new Font("Arial",Font.PLAIN,10);
			fontMenuPostitBOLD=new Font("Arial Black",Font.PLAIN,10);
			this.xPos=xPos;
			this.yPos=yPos;
			this.xDim=xDim;
			this.yDim=yDim;
			this.idPostit=idPostit;
			this.content=content;
			
			modpost=new modifyPostFrame(thisClass);
			
			image=Toolkit.getDefaultToolkit().createImage(getClass().getResource("postit.gif"));
					
			btnCloseImage=Toolkit.getDefaultToolkit().createImage(getClass().getResource("btnclose.gif"));
			btnResizeImage=Toolkit.getDefaultToolkit().createImage(getClass().getResource("btnresize.gif"));
			btnNewImage=Toolkit.getDefaultToolkit().createImage(getClass().getResource("btnnew.gif"));
			btnDelImage=Toolkit.getDefaultToolkit().createImage(getClass().getResource("btndel.gif"));
			btnModifyImage=Toolkit.getDefaultToolkit().createImage(getClass().getResource("btnmodify.gif"));
			btnAboutImage=Toolkit.getDefaultToolkit().createImage(getClass().getResource("btnabout.gif"));
			
			MediaTracker mediaTracker=new MediaTracker(thisClass);
			mediaTracker. addImage(image, 0);
			mediaTracker.addImage(btnCloseImage, 1);
			mediaTracker.addImage(btnResizeImage, 2);
			mediaTracker.addImage(btnNewImage, 3);
			mediaTracker.addImage(btnDelImage, 4);
			mediaTracker.addImage(btnModifyImage, 5);
			mediaTracker.addImage(btnAboutImage, 6);
			
			// Waiting for every image guarantees their widths and heights are known before the
			// Pulsante constructors read them. An interruption is ignored and construction
			// continues.
			try
			{
				mediaTracker.waitForID(0);
				mediaTracker.waitForID(1);
				mediaTracker.waitForID(2);
				mediaTracker.waitForID(3);
				mediaTracker.waitForID(4);
				mediaTracker.waitForID(5);
				mediaTracker.waitForID(6);
			}
			catch (InterruptedException interruptedException) {}
			
			int id=0;
			int nPulsanti=5;
			
			pulsanti=new Pulsante[nPulsanti];
			
			resizePostit=new Pulsante(btnResizeImage,"Ridiminesiona");
			pulsanti[id++]=new Pulsante(btnModifyImage,"Modifica");
			pulsanti[id++]=new Pulsante(btnDelImage,"Elimina");
			pulsanti[id++]=new Pulsante(btnNewImage,"Nuovo");
			pulsanti[id++]=new Pulsante(btnCloseImage,"Chiudi");
			pulsanti[id++]=new Pulsante(btnAboutImage,"About");
			
			aggiornaPulsanti();
			
			setSize(this.xDim,this.yDim);

			setLocation(this.xPos,this.yPos);
			
			// The buffer is fixed at 1000 by 1000 pixels, so a note or its text larger than that
			// is clipped.
			buffer = new BufferedImage(1000,1000,BufferedImage.TYPE_INT_ARGB); //su buffer viene disegnato tutto, poi viene rinfrescato su this
			
			addMouseListener(new MouseAdapter()
			{
				public void mouseReleased (MouseEvent evt)
				{	
					// Every mouse release rewrites the whole file, so a move, resize or button
					// click on any note is saved at once.
					saveAllPostit();
					
					btnResizePressed=false;
					aggiornaPulsanti();
				}
				
				public void mousePressed (MouseEvent evt)
				{
					xCurr=evt.getX(); yCurr=evt.getY();
							
					for(int i=0; i<5; i++)
					{		
						if(pulsanti[i].cliccato(xCurr, yCurr))
						{
							// Chiudi ends the program at once, so the file holds the state as of
							// the last save.
							if(pulsanti[i].alt.equals("Nuovo"))addNewPostit();
							else if(pulsanti[i].alt.equals("Chiudi")) System.exit(0);
							else if(pulsanti[i].alt.equals("Elimina"))deletePostit(thisClass);
							else if(pulsanti[i].alt.equals("Modifica"))
							{
								modpost.setLocation(getLocation().x+30, getLocation().y+30);
								// Reloading the text on every Modifica press discards unapplied
								// edits in the text area.
								modpost.setAttributes(idPostit, thisClass.content);
								modpost.setVisible(true);
								
							}
							else if(pulsanti[i].alt.equals("About"))
							{
								if(aboutDialog==null)
								aboutDialog=new SliderDialog();
								
								aboutDialog.setVisible(true);
							}
						}
					}
					
					// This only arms resizing. The new size is computed during the drag that
					// follows.
					if(resizePostit.cliccato(xCurr, yCurr))btnResizePressed=true; //ridimensiona
					
				}
			});
			
			addMouseMotionListener(new MouseMotionAdapter(){
				public void mouseDragged (MouseEvent evt)
				{  
					if (btnResizePressed) //ridiminsiona
					{
						
						// Screen coordinates are used because the window grows under the pointer.
						// For a note at x=100 and the pointer at x=350, xDim becomes 253. It is
						// clamped to at least 80 by 30.
						Point pointer = MouseInfo.getPointerInfo().getLocation();
						
						ThePostIT.this.xDim=(pointer.x-ThePostIT.this.xPos)+3;
						ThePostIT.this.yDim=(pointer.y-ThePostIT.this.yPos)+3;
												
						if(ThePostIT.this.yDim<30) ThePostIT.this.yDim=30;
						if(ThePostIT.this.xDim<80) ThePostIT.this.xDim=80;
						
						setSize(ThePostIT.this.xDim,ThePostIT.this.yDim);
						
					}
					else
					{
						//scarabocchia o muove
						if(isDrawing)
						{
							graphicLayer[evt.getY()/quadDim][evt.getX()/quadDim]=1;
						}
						else setLocation(getLocation().x+evt.getX()-xCurr,getLocation().y+evt.getY()-yCurr);		
					}
					
					repaint();
					
				}
			});
			
					
			
		}
		
		/**
		 * Lays the buttons left to right along the top edge, each at the sum of the widths before
		 * it: with 16-pixel images x is 0, 16, 32, 48, 64. The resize button is placed in the
		 * bottom-right corner of the current size.
		 */
		public void aggiornaPulsanti()
			{
				for(int i=0; i<5; i++)
				{
					int x=0;
					for(int j=0; j<i; j++) 
						x+=pulsanti[j].width;
					
					pulsanti[i].x=x;
					pulsanti[i].y=0;
				}
				resizePostit.x=xDim-btnResizeImage.getWidth(null);
				resizePostit.y=yDim-btnResizeImage.getHeight(null); 
				
			}
		
		/**
		 * The show flag is stored next to the window's visibility because checkHidePostit reads
		 * the flag.
		 */
		public void setVisibility(boolean v)
		{
			setVisible(v);
			show=v;
			repaint();
		}
		
		public void setContent(String text)
		{
			content=text;
		}
		
		/**
		 * Everything is drawn to the buffer first and copied to the window in one drawImage, so
		 * the window shows no partial paint. In the scribble loop, x runs over rows and y over
		 * columns.
		 */
		public void paint(Graphics g)
		{
			Graphics2D g2=buffer.createGraphics();

			// disegna il POST IT
			g2.drawImage(image, 0, 0,xDim,yDim, null); 
			
			//stampa la grafica
			for(int x=0; x<dimGraphicLayer; x++)
			{
				for(int y=0; y<dimGraphicLayer; y++)
				{
					if(graphicLayer[x][y]!=0)
					{
						g2.setColor(Color.red);
						g2.fillRect(y*quadDim, x*quadDim, quadDim, quadDim);
					}
				}
			}
			
			
			g2.setColor(new Color(80,80,0));
			g2.setFont(fontPostit);

			//suddivide in più righe
			int posCharX=0;
			int posCharY=0;
			for(int i=0; i<content.length(); i++)
			{
				// A row takes 101 characters, posCharX 0 to 100, before the next one wraps. A '\n'
				// wraps without drawing anything.
				if (content.charAt(i)=='\n' || posCharX>MAX_CHAR_PER_ROW/*oltre MAX_CHAR_PER_ROW caratteri o a \n passa al rigo sotto*/ ){ posCharY++; posCharX=0; }
				// Reaching MAX_ROWS draws "[...]" below the last row and stops, at y 20+97*10=990,
				// inside the 1000-pixel buffer.
				if (posCharY==MAX_ROWS) 
				{
					g2.drawString("[...]", BORDER_LEFT, BORDER_TOP+MAX_ROWS*HEIGHT_FONT);
					break;				
				}
				if (content.charAt(i)!='\n')	
				{
					g2.drawString(""+content.charAt(i), BORDER_LEFT+(posCharX)*WIDTH_FONT, BORDER_TOP+posCharY*HEIGHT_FONT);
	
			 		posCharX++;
				}
			}
			
			
			// The buttons are relaid on each paint so the resize button follows the current size.
			aggiornaPulsanti();
			//stampa il pulsante
			for(int i=0; i<5; i++)			pulsanti[i].draw(g2);	
			resizePostit.draw(g2);
			g.drawImage(buffer, 0, 0, null);
			g2.dispose();
			
			// The saved position is taken from the last paint, which also supplies the origin that
			// resizing measures against.
			xPos=getLocation().x;
			yPos=getLocation().y;
			
		}
	}
	
	class Pulsante 
	{
		int x,y;
		int width,height;
		Image baseImg;
		String alt;
		
		public Pulsante(Image i,String alt){
			this.baseImg=i;
			this.width=i.getWidth(null);
			this.height=i.getHeight(null);
			this.alt=alt;
		}
		
		public void draw (Graphics2D g2)
		{
			g2.drawImage(baseImg, x, y, null);
		}
		
		/**
		 * The bounds are strict, so a press on a button's edge pixel is not a hit. A button at x=0
		 * with width 16 reacts to xrel 1 through 15.
		 */
		public boolean cliccato(int xrel, int yrel)
		{
			if (xrel>x && xrel<(x+width) && yrel>y && yrel<(y+height))
				return true;
			else return false;
		}
	}
	
	/**
	 * A per-note edit window, created with its note and shown by the note's Modifica button.
	 */
	class modifyPostFrame extends JFrame
	{
		ThePostIT postitSuper;
		JButton apply;
		JTextArea content;
		JLabel idpostlabel;
		
		public modifyPostFrame(ThePostIT postitsuper)
		{	
			this.postitSuper=postitsuper;
			
			setTitle("modify Post-it");
			setSize(300,300);

			
			getContentPane().setLayout(new BorderLayout());
			
			idpostlabel=new JLabel("Post ID: no id");
			getContentPane().add(idpostlabel, BorderLayout.NORTH);
			
			
			content=new JTextArea();
			content.setFont(new Font ("Arial",Font.PLAIN,12));
			
			
			JScrollPane scrollPane = new JScrollPane(content);
			getContentPane().add(scrollPane,BorderLayout.CENTER);
			
			apply=new JButton("Apply");
			apply.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// The text is stored as typed. saveAllPostit adds the trailing newline when it
					// is missing.
					postitSuper.content=content.getText();
					postitSuper.repaint();
					saveAllPostit();
				}
			});
			getContentPane().add(apply,BorderLayout.SOUTH);
			
			
		}
		
		public void setAttributes(int id,String postit)
		{
			idpostlabel.setText("Post ID: "+Integer.toString(id));
			content.setText(postit);
			
		}
		
	}
}
