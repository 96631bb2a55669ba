/*
 * A Processing sketch that lets the user pick a serial port from on-screen buttons and then plots
 * four 1000-point traces whose points arrive as text lines over that port. setup builds one button
 * per port from Serial.list and fills every trace buffer with 512. draw redraws each frame: it
 * shows the port chooser and instructions until SerialOK is set, and the plot after that. Clicking
 * a port button, or pressing '1', opens the port at 115200 baud, buffered until newline, so
 * serialEvent runs once per line and either sets one buffer entry or updates the "Got" text. Keys
 * typed after connecting are written to the port and appended to sentLabel.
 */
import processing.core.PApplet;
import processing.core.PFont;
import processing.serial.Serial;

public class NU32v2_plot extends PApplet {

//Serial Ports
Serial myPort; //the serial port object
TextButtons []serialButtons;
TextButtons printButton;
PFont bigfont, smallfont, divfont;
String serialPortLabel;
String sentLabel, gotLabel;
int number_serial_buttons;
/**
 * Gates draw's mode, key handling, serialEvent parsing and stop; it is set true only right after
 * myPort has been created.
 */
boolean SerialOK;

/**
 * One buffer per trace: the index is the x position (0-999) and the value is the height in plot
 * pixels.
 */
int[] buffA=new int[1000];
int[] buffB=new int[1000];
int[] buffC=new int[1000];
int[] buffD=new int[1000];
int indA,indB,indC,indD;

public void setup() 
{
  size(1030,602);
  background(230, 230, 230);
  frameRate(30);

  bigfont=loadFont("Gisha-Bold-24.vlw");
  smallfont=loadFont("Gisha-Bold-16.vlw");
  divfont=loadFont("Gisha-Bold-8.vlw");
  
  SerialOK=false; 

  serialPortLabel="No serial port selected, select from 'Serial Ports'";
  sentLabel="Sent: ";
  gotLabel="Got: ";
  
  println(Serial.list()); // Show a list of all available serial ports
  number_serial_buttons=Serial.list().length;
  
  serialButtons = new TextButtons[number_serial_buttons];
  for (int buttonIndex=0; buttonIndex<number_serial_buttons; buttonIndex++) 
  {
      // Buttons are stacked 40 px apart from y=50, so the third port's button sits at y=130; its
      // label is the port name that mousePressed later opens.
      serialButtons[buttonIndex]=new TextButtons(50, 50+buttonIndex*40, 165, 35, bigfont, Serial.list()[buttonIndex]);
  }
  printButton=new TextButtons(850, 545, 155, 35, bigfont, "Print Screen");
 
  for(int k=0;k<1000;k++)
  {
    // 512 maps to y = 512-512+10 = 10, the top edge of the plot box, so points not yet received
    // lie along the top.
    buffA[k]=512;
    buffB[k]=512;
    buffC[k]=512;
    buffD[k]=512;
  }
}

public void draw()
{  
  background(230, 230, 230);
  
  fill(255);
  rect(10,532,1000,65);

  fill(0);
  textFont(smallfont);
  text("Status", 15, 547);
  if(SerialOK)
  {
    fill(15,190,30);
    text(serialPortLabel, 15, 562);
    fill(0);
    text(sentLabel,15,580);
    text(gotLabel,15,595);
    text("Plotting",450,562);
    fill(255,0,0);
    text("a",520,562);
    fill(0,255,0);
    text("b",530,562);
    fill(0,0,255);
    text("c",540,562);
    fill(150,15,150);
    text("d",550,562);
  }
  else
  {
    fill(165,5,5);
    text(serialPortLabel, 15, 562);
  }
  if(!SerialOK)
  {  
    fill(255);
    // The box grows 40 px per port so it encloses every button; with 3 ports it is 155 px tall.
    rect(45,15,175,35+40*number_serial_buttons);
    fill(0);
    textFont(smallfont);
    text("Serial Ports", 55, 40);
      
    for (int buttonIndex=0; buttonIndex<number_serial_buttons; buttonIndex++) 
    {
      serialButtons[buttonIndex].update();
      serialButtons[buttonIndex].display();
    }
    
    fill(0);  
    text("Welcome to the NU32v2 Plotting tool",255,40);
    text("This tool plots four traces, 1000 values long, 10 bit deep.",255,90);
    text("Send information over serial in the form 't index value[newline]'.",255,115);
    text("Where t is a, b, c, or d, index is 0-999, and value is 0-511.",255,140);
    text("a will plot red, b green, c blue, and d purple.",255,165);
    text("Pressing a key will send the pressed character over serial", 255,190);
    text("to the microcontroller.", 255,215);
    text("The 'Print Screen' button will save a .png image of the screen.",255,240);
    text("Select your COM port on the left to begin.",255,290);
  }
  else
  {
    printButton.update();
    printButton.display();
    
    //Draw a big plot;
    textFont(divfont);
    fill(255);
    rect(10,10,1000,512);
    // Ticks every 100 px: along x at 10, 110 … 910, and along y at 522, 422 … 22.
    for(int x=10;x<1000;x+=100)
    {
      line(x,10,x,20);
      line(x,512,x,522);
    }
    for(int y=522;y>10;y-=100)
    {
      line(10,y,20,y);
      line(1000,y,1010,y);
    }
    fill(0);
    text("0",1012,525);
    text("100",1012,425);
    text("200",1012,325);
    text("300",1012,225);
    text("400",1012,125);
    text("500",1012,25);
    text("0",10,8);
    text("300",302,8);
    text("500",502,8);
    text("700",702,8);
    text("1000",998,8);
    
    //draw data
    noStroke();
    for(int k=0;k<1000;k++)
    {
      fill(255,0,0);
      // Point k goes to x = k+10, and value v goes to y = 522-v; v=100 gives y=422, beside the
      // "100" label.
      ellipse(k+10,512-buffA[k]+10,2,2);
      fill(0,255,0);
      ellipse(k+10,512-buffB[k]+10,2,2);
      fill(0,0,255);
      ellipse(k+10,512-buffC[k]+10,2,2);
      fill(150,15,150);
      ellipse(k+10,512-buffD[k]+10,2,2);
    }
  }
  // Restores outlines that noStroke turned off, so the next frame's boxes and tick lines are drawn
  // with strokes.
  stroke(0);
}

public void mousePressed()
{
  try
  {
    int portSelected;
    String portName=null;
    portSelected=0;
    // Port buttons are hit-tested only while drawn, before a port is open; the print button
    // always is. portSelected separates a port button from the print button.
    for (int buttonIndex=0; buttonIndex<number_serial_buttons; buttonIndex++) 
    {
      if(!SerialOK && serialButtons[buttonIndex].over())
      {
        portSelected=1;
        portName=serialButtons[buttonIndex].thetext;
      }
    }
    if(printButton.over())
    {
      portName=printButton.thetext;
    }
    if(portName!=null)
    {
      if(portSelected!=0)
      {
        // bufferUntil('\n') makes serialEvent fire only once a whole line has arrived.
        myPort = new Serial(this, portName, 115200); 
        myPort.bufferUntil('\n'); 
        serialPortLabel="'"+portName+"'"+" selected";
        SerialOK=true;
      }
      // Writes printscreen.png in the sketch folder, replacing the previous file each time.
      if(portName.equals("Print Screen")){save("printscreen.png");return;}
    }
  }
  catch(NullPointerException e){println("NullPointerException in MousePressed");exit();}
}

public void keyReleased()
{
  if(SerialOK)
  {
    myPort.write(key);
    // The label grows with every key, so the status line shows the whole sent history.
    sentLabel+=key;
  }
  else
  {
    // Before a port is open, 'e' quits and '1' opens the first listed port, doing the same as
    // clicking the first button; '1' does nothing when no port is listed.
    if(key=='e'){exit();}
    if(key=='1' && Serial.list().length>0)
    {
      myPort = new Serial(this, Serial.list()[0], 115200);
      myPort.bufferUntil('\n');
      serialPortLabel="'"+Serial.list()[0]+"'"+" selected";
      SerialOK=true;
    }
  }
}

public void serialEvent(Serial port) 
{ 
  int[] brokestring;
  try
  {
    if(SerialOK)
    {
      // lines starting with a trace letter set one point; anything else is shown as received text
      String getstring = port.readStringUntil('\n'); 
      if (getstring != null) 
      { 
        // The first character picks the trace. For example, "a 250 300\n" trims to "a 250 300",
        // substring(2) gives "250 300", and splitting gives buffA[250]=300. A line with an index
        // outside 0-999, or without both numbers, throws IndexOutOfBoundsException and is skipped.
        if(getstring.substring(0,1).equals("a"))
        {
          brokestring=parseInt(split(trim(getstring).substring(2), ' ')); 
          buffA[brokestring[0]]=brokestring[1]; 
        }
        else if(getstring.substring(0,1).equals("b"))
        {
          brokestring=parseInt(split(trim(getstring).substring(2), ' ')); 
          buffB[brokestring[0]]=brokestring[1]; 
        }
        else if(getstring.substring(0,1).equals("c"))
        {
          brokestring=parseInt(split(trim(getstring).substring(2), ' ')); 
          buffC[brokestring[0]]=brokestring[1]; 
        }
        else if(getstring.substring(0,1).equals("d"))
        {
          brokestring=parseInt(split(trim(getstring).substring(2), ' ')); 
          buffD[brokestring[0]]=brokestring[1]; 
        }
        else
        {
          // Any other line, including a blank one, replaces the status text.
          gotLabel="Got: "+trim(getstring);
        }
      }
    }
  }
  catch(NullPointerException e2)
  {
    println("nullpointer in serial");
  }
  catch(IndexOutOfBoundsException e3)
  {
    println("bad trace line in serial");
  }
}

@Override
public void stop()
{
  try
  {
    if(SerialOK)
    {
      // Only done when connected, because myPort is still null before a port is chosen.
      myPort.clear();
      myPort.stop();
    }
    super.stop();
  }
  catch(NullPointerException e2)
  {
    println("NullPointerException in stop");
  }
}

/**
 * Holds geometry and hover/press state; the colours are filled in by the subclass.
 */
class Button{
  int x,y,w,h,basecolor,highlightcolor,clickcolor;
  PFont thefont;
  boolean over=false;
  boolean pressed=false; 
  public void pressed()
  {
    // Reads the over flag left by the latest over() call, so over() must run first.
    if(over&&mousePressed){pressed=true;}
    else{pressed=false;}
  }
  public boolean overRect(int x, int y, int width, int height)
  {
    // Bounds are inclusive, so the right and bottom edge pixels count as inside.
    if (mouseX >= x && mouseX <= x+width && 
        mouseY >= y && mouseY <= y+height)
      {return true;}
    else{return false;}
  }
}

class TextButtons extends Button
{
  int bgcolor;
  String thetext;
  TextButtons(int ix, int iy, int iw, int ih, PFont tf, String tt) 
  {
    x=ix;
    y=iy;
    w=iw;
    h=ih;
    thefont=tf;
    thetext=tt;
    basecolor=color(52, 173, 232);
    highlightcolor=color(0, 102, 153);
    clickcolor=color(152,200,224);
  }
  /**
   * Must run before display each frame so bgcolor matches the current hover and press state.
   */
  public void update()
  {
    over();
    pressed();
    if(pressed){bgcolor=clickcolor;}
    else if(over){bgcolor=highlightcolor;}
    else{bgcolor=basecolor;}
  }
  public boolean over() 
  {
    if(overRect(x, y, w, h)) {over=true; return true;}
    else{over=false; return false;}
  }
  public void display()
  {
    textFont(thefont);
    fill(bgcolor);
    rect(x,y,w,h);
    fill(255,255,255);
    // The text baseline sits 10 px above the button's bottom edge.
    text(thetext,x+5,y+h-10);
  }
}
  static public void main(String[] passedArgs) {
    // Starts the sketch by class name with the given window background.
    PApplet.main(new String[] { "--bgcolor=#F0F0F0", "NU32v2_plot" });
  }
}
