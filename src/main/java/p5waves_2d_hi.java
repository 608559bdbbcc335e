/*
 * Simulates a damped 2D wave equation on a float grid padded by an absorbing border and draws each
 * visible cell as a coloured square, with mouse tools for pokes, walls, oscillators and on-screen
 * measuring. Each loop frame either steps and draws the field (doScience) or only redraws it while
 * paused, then updates the measuring tool and the GUI so they are drawn on top. The grids zed
 * (height), v (velocity), walls (per-cell damping, 1.0 meaning solid) and osc (1.0 meaning a
 * driven source) are shared by the simulation, the drawing tools, the examples and the clear
 * button. A mouse press first asks the GUI which element is under the cursor, and only when there
 * is none does the press act on the grid, according to the clickMode chosen by the tool buttons.
 * Inner classes provide the slider and button GUI, a distance/angle helper and a bitmap text
 * writer that writes straight into the pixel buffer.
 */
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/*

P5WAVES_2D_HI

2D Wave Equation

Hi-Res Version

Notes
----------

- make sure to increment the damping zone such that gridx+/-dampzone-1 does not exceed the array bounds

*/

public class p5waves_2d_hi extends BApplet {

  // declaring ints/floats/booleans in the constructor for local defaults

  int gridx, gridy, dampzone, row, col, res, icolorMode, drawWallsMode, drawOscMode, clickMode, example, lastPress;

  /**
   * t is simulation time, advanced by dt each unpaused frame and fed to the oscillator cosine;
   * freq is in cycles per unit of t.
   */
  float colorScale, innerDamping, outerDamping, freq, t, dt;

  /**
   * Tool codes stored in clickMode; they decide what a press or drag on the grid does.
   */
  static final int CLICK_PULSE   = 0;
  static final int CLICK_WALLS   = 1;
  static final int CLICK_OSC     = 2;
  static final int CLICK_HELPER  = 3;

  boolean paused;

  FastText ft;

  /**
   * All grids are row by col, the visible gridx by gridy area plus dampzone cells on each side;
   * cell (x,y) is drawn at pixel ((x-dampzone)*res, (y-dampzone)*res).
   */
  float[][] zed, v, walls, osc, zero;

  GUI gui;

  GUIslider mySlider;

  GUIelement guiStuff[];

  HelperTool helper;
  
  private final void initDefaults() {
    gridx = 200;
    gridy = 200;
    dampzone = 20;
    // row spans x and col spans y; with the defaults each is 200 + 2*20 = 240 cells, the same sums
    // used to size the arrays below.
    row = gridx + 2*dampzone;
    col = gridy + 2*dampzone;
    res = 2;
    colorScale = 500.0f;
    icolorMode = 0;
    innerDamping = 0.01f;
    outerDamping = 0.04f;
    // Overwritten in setup when the slider value is pushed through sendGUIevent.
    freq = 0.083333336f;
    t = 0.0f;
    // The same step is used for the velocity update, the height update and the advance of t.
    dt = 0.75f;
    clickMode = CLICK_PULSE;
    example = 0;
    paused = false;
    zed = new float[gridx + 2*dampzone][gridy + 2*dampzone];
    v = new float[gridx + 2*dampzone][gridy + 2*dampzone];
    walls = new float[gridx + 2*dampzone][gridy + 2*dampzone];
    osc = new float[gridx + 2*dampzone][gridy + 2*dampzone];
    zero = new float[gridx + 2*dampzone][gridy + 2*dampzone];
  }
  
  public p5waves_2d_hi() {
    initDefaults();
  }
  
  void setup() {
	
    g.depthTest = false;
    
    // Each grid cell becomes a res by res square, so the window is 400 by 400 pixels with the
    // defaults.
    size(gridx*res,gridy*res);
    
    // faster drawing mode: no outlines or textures for squares
    background(0.0f,0.0f,0.0f); noStroke();
    
    // Shared debounce timestamp for the 'p' and 'c' keys.
    lastPress = millis();

    // sample wall buffer
    for (int i=0; i<=row-1; i++) {
      for (int j=0; j<=col-1; j++) {
        v[i][j] = 0.0f;
        zed[i][j] = 0.0f;
        osc[i][j] = 0.0f;
        zero[i][j] = 0.0f;
        // The strict bounds give innerDamping to cells 21..218 on each axis with the defaults; the
        // border cells, including the first and last visible rows and columns, get the stronger
        // outerDamping, so waves there are absorbed faster.
        if ( (i>dampzone) && (i<gridx+dampzone-1) && (j>dampzone) && (j<gridy+dampzone-1) ) {
          walls[i][j] = innerDamping;
        } else {
          walls[i][j] = outerDamping;
        }
      }
    }

    // add on an oscillator
    osc[70][30] = 1.0f;
    // Cells 70..71 by 30..31 form a 2 by 2 source, drawn at pixels (100,20) to (103,23).
    osc[70+1][30] = 1.0f;
    osc[70][30+1] = 1.0f;
    osc[70+1][30+1] = 1.0f;
    
    // initialize array for font
    ft = new FastText("fffharmony.gif");
    ft.setColor(0);
    ft.setLineHeight(12);
    
    // The font must already exist here, because the GUIslider constructor draws its label through
    // ft.
    guiStuff = new GUIelement[10];
    
    // Arguments are id, label, x, y, track length, height, knob length, knob height, min and max;
    // the frequency slider spans 0 to 0.11.
    guiStuff[0] = new GUIslider("slider01","frequency",30,350,100,20,10,20,0.0f,0.11f);
    ((GUIslider)guiStuff[0]).setValue(0.05f);
    
    guiStuff[1] = new GUIslider("slider02","contrast",150,350,100,20,10,20,0.0f,4000.0f);
    ((GUIslider)guiStuff[1]).setValue(500);
    
    guiStuff[2] = new GUIbutton("button01","color",370,216,20,10);
    
    // togbutton01..05 act as one radio group of tools; pulse starts highlighted to match the
    // initial clickMode.
    guiStuff[3] = new GUIbutton("togbutton01","pulse",370,40,20,10);
      guiStuff[3].setGrabbed(true);
      
    guiStuff[4] = new GUIbutton("togbutton02","walls",370,66,20,10);
      
    guiStuff[5] = new GUIbutton("togbutton03","oscs",370,92,20,10);
    
    guiStuff[6] = new GUIbutton("togbutton04","dist",370,128,20,10);
      
    guiStuff[7] = new GUIbutton("togbutton05","angle",370,154,20,10);
    
    guiStuff[8] = new GUIbutton("clearbutton","clear",370,190,20,10);
    
    guiStuff[9] = new GUIbutton("examplebutton","examples",270,350,20,10);
    
    gui = new GUI(guiStuff);
    
    // push the initial slider values into freq and colorScale
    sendGUIevent(GUI.EVENT_MOUSEDRAG);
    
    // mode is the initial tool mode
    helper = new HelperTool(HelperTool.MODE_ANGLE);

  }
  
  
  /**
   * All field drawing happens inside doScience or renderCurrentFrame, so the helper and the GUI,
   * updated afterwards, appear on top of the field each frame.
   */
  void loop() {
    
    // update array based on equations
    if (!paused) {
      doScience(t,dt);
      t+=dt;
    } else {
      renderCurrentFrame();
    }

    // read keypresses
    if (keyPressed) {
    
      // pause pause/unpause (debounced)
      if (key == 'p' && millis() > lastPress + 250) {
        if (!paused) {
          paused = true;
        } else {
          paused = false;
        }
        lastPress = millis();
      }
    
      // color mode toggle (debounced)
      if (key == 'c' && millis() > lastPress + 250) {
        icolorMode+=1; 
        // Cycles 0, 1, 2, then back to 0.
        icolorMode=(icolorMode<=2)?icolorMode:0;
        lastPress = millis();
      }
      
      // example toggles
      if (key == '1') drawExamples(1);
      if (key == '2') drawExamples(2);
      if (key == '3') drawExamples(3);
      if (key == '4') drawExamples(4);
      if (key == '5') drawExamples(5);
      if (key == '6') drawExamples(6);
      if (key == '7') drawExamples(7);
      
    }
    
    // run the calculations if in helper mode 
    if (clickMode == CLICK_HELPER) {
      helper.update();
    }
    
    // Renders every slider and button; a grabbed slider also follows the mouse here, which changes
    // its value.
    gui.updateElements();
    
  }
  
  
  // handle mouse pressing
  public void mousePressed(MouseEvent e) {
    
    // determine if the selected pixel is a wall or not, and toggle appropriately
    if (walls[mouseX/res+dampzone][mouseY/res+dampzone] < 1.0) {
      // Pressing an open cell (damping below 1.0) makes this press and its drag draw walls, and
      // pressing a wall makes them erase. With res 2 and dampzone 20, pixel (100,40) maps to cell
      // (70,40).
      drawWallsMode = 1;
    } else {
      drawWallsMode = 0;
    }
    
    // determine if the selected pixel has an oscillator or not, and toggle appropriately
    if (osc[mouseX/res+dampzone][mouseY/res+dampzone] < 1.0) {
      // The same choice for oscillators, kept in drawOscMode for the whole drag.
      drawOscMode = 1;
    } else {
      drawOscMode = 0;
    }
    
    // checkActiveElement also stores the element under the mouse as the GUI's active one, which
    // mouseDragged and mouseReleased read back.
    GUIelement ae = gui.checkActiveElement();
    
    // handleGUIevent does nothing when ae is null.
    handleGUIevent(ae,GUI.EVENT_MOUSEDOWN);
    
    // only draw on simulation if mouse is not over a gui element
    if (clickMode == CLICK_PULSE && ae == null) {
      poke(mouseX,mouseY);
    } else if (clickMode == CLICK_HELPER && ae == null) {
      // In helper mode a press records the next point and also sets the cursor used for the live
      // result.
      helper.setPoints(mouseX,mouseY);
      helper.setCurrent(mouseX,mouseY);
    } else if (clickMode == CLICK_WALLS && ae == null) {  
      drawWalls(mouseX,mouseY,pmouseX,pmouseY,drawWallsMode);
    } else if (clickMode == CLICK_OSC && ae == null) {
      drawOsc(mouseX,mouseY,drawOscMode);
    }
  }
  
  
  // draw using keypresses
  void mouseDragged() {
    
    // check key presses and use the appropriate draw function
    if ( keyPressed ) {
      // Holding shift or ctrl draws walls or oscillators whatever tool is selected, using the
      // draw/erase choice made at press time.
      if (key == KeyEvent.VK_SHIFT) {
        // draw walls (toggle wall type set during mousePressed)
        drawWalls(mouseX,mouseY,pmouseX,pmouseY,drawWallsMode);
      } else if (key == KeyEvent.VK_CONTROL) {
        // draw osc (toggle set during mousePressed)
        drawOsc(mouseX,mouseY,drawOscMode);
      }
    }
    
    // use draw mode if not holding down a key and polling a gui element
    if (gui.getActiveElement() == null) {
      // The grid is drawn on only while no GUI element is active, that is, when the press did not
      // start on a slider or button; the active element stays set until a mouse-up handler clears
      // it.
      if ( clickMode == CLICK_WALLS) {
        drawWalls(mouseX,mouseY,pmouseX,pmouseY,drawWallsMode);
      } else if (clickMode == CLICK_OSC) {
        drawOsc(mouseX,mouseY,drawOscMode);
      } else if (clickMode == CLICK_HELPER) {
        // Helper points are fixed only on press and release; a drag just moves the cursor that the
        // result is measured to.
        helper.setCurrent(mouseX,mouseY);
      }
    }
    
    // The drag goes to the element made active at press time; for a slider this copies the value
    // its last update() set into freq or colorScale.
    GUIelement ae = gui.getActiveElement();
    
    handleGUIevent(ae,GUI.EVENT_MOUSEDRAG);
    
  }
  
  
  // clear active flag on mouse up
  void mouseReleased() {
    
    // Mouse-up clears the active element, and ungrabs sliders and push buttons, so the next drag
    // can reach the grid again.
    GUIelement ae = gui.getActiveElement();
    
    handleGUIevent(ae,GUI.EVENT_MOUSEUP);
    
    // While a measurement is in progress the release records the next point, so one
    // press-drag-release sets two points. In angle mode the release after the third point changes
    // nothing, because angleState has only reached 4.
    if (clickMode == CLICK_HELPER) {
      if (helper.getMode() == HelperTool.MODE_DISTANCE) {
        if (helper.getIsDrawing() == true) {
          helper.setPoints(mouseX,mouseY);
        }
      } else if (helper.getMode() == HelperTool.MODE_ANGLE) {
        if (helper.getIsDrawing() == true) {
          helper.setPoints(mouseX,mouseY);
        }
      }
    }
    
  }
  
  // ---------------------------------------------------------------------------------------------------------
  // Wave sim functions 
  // ---------------------------------------------------------------------------------------------------------
  

  // main calculations: modify the 2D array zed using appropriate discrete wave equation
  void doScience(float time, float dt) {
    
    // wave equation calculations
    for (int x=0; x<=row-1; x++) {
      for (int y=0; y<=col-1; y++) {
        // Border cells are skipped because they lack some of their eight neighbours. The neighbour
        // sum times 0.25*0.5 is their mean, and v grows by (mean - zed)*dt; for example, a cell at
        // 0 whose neighbours average 0.4 gains 0.3 with dt 0.75. This pass finishes before any zed
        // changes, so every cell sees the previous step's heights.
        if (x>0 && x<row-1 && y>0 && y<col-1) {
          v[x][y] += (   (zed[x+1][y] +   zed[x-1][y] +   zed[x][y+1] + zed[x][y-1] + zed[x+1][y+1] + zed[x-1][y+1] + zed[x+1][y-1] + zed[x-1][y-1])*0.25f *0.5f  - zed[x][y]   ) * dt;
        }
      }
    }
    
    // update array values, draw + color per zed values
    for (int x=0; x<=row-1; x++) {
    
      for (int y=0; y<=col-1; y++) {
        
        // throw out zed values except for black walls
        if (walls[x][y] != 1.0) {
          // Cells with damping exactly 1.0 are walls, and their zed stays as drawWalls left it
          // (0). Elsewhere the height moves by v*dt and loses the fraction walls[x][y] of itself:
          // 1% inside and 4% in the border with the defaults.
          zed[x][y] = zed[x][y] + (v[x][y] * dt) - (zed[x][y] * walls[x][y]);
        
          // allow walls to send oscillatory waves through the system
          if (osc[x][y] == 1.0) {
            // An oscillator cell discards the computed height and is forced to 2cos(2π·freq·time);
            // with freq 0.05 one period takes 1/0.05 = 20 time units, about 27 frames at dt 0.75.
            zed[x][y] = 2.0f*cos(TWO_PI * (time*freq) ); 
            // change value of 2.0 to increase amplitude of wave, change freq value to modify oscillator frequency
          }
        }
        
        // Only cells 20..219 on each axis are drawn with the defaults; the border keeps simulating
        // but lies off screen.
        if (x>(dampzone-1) && x<=gridx+(dampzone-1) && y>(dampzone-1) && y<=gridy+(dampzone-1)) { 
          if (walls[x][y] >= 1.0) {
            fill(80); // dark grey boundary layer
          } else if (osc[x][y] >= 1.0) {
            fill(0,255,0); // green oscillators
          } else {
            // colorVal is the scaled height truncated to an int; for example, zed 0.1 with
            // contrast 500 gives 50. Mode 0 darkens white by |colorVal| for either sign, mode 1
            // tints white toward red for positive and blue for negative, and mode 2 shows positive
            // as red and negative as blue on black.
            int colorVal = (int) (colorScale * zed[x][y]);
            int c = color(0,0,0);
            if (icolorMode == 0) {
              c = (colorVal >= (0.0)) ? color(255-colorVal,255-colorVal,255-colorVal) : color(255-abs(colorVal),255-abs(colorVal),255-abs(colorVal));
            } else if (icolorMode == 1) {
              c = (colorVal >= (0.0)) ? color(255,255-colorVal,255-colorVal) : color(255-abs(colorVal),255-abs(colorVal),255);
            } else if (icolorMode == 2) {
              c = (colorVal >= (0.0)) ? color(colorVal,0,0) : color(0,0,abs(colorVal));
            } 
            fill(c);
          }
          
          rect((x-dampzone)*res,(y-dampzone)*res,res,res);
        }
      }
      
    } 
    
  }

  // draw screen if paused without modifying the wave arrays
  void renderCurrentFrame() {
  
    // update array values, draw + color per zed values
    for (int x=0; x<=row-1; x++) {
    
      for (int y=0; y<=col-1; y++) {
        
        // Uses the same visible-area test and colouring as doScience, but leaves zed, v and t
        // untouched, so a paused field can still be recoloured or have walls and oscillators drawn
        // over it.
        if (x>(dampzone-1) && x<=gridx+(dampzone-1) && y>(dampzone-1) && y<=gridy+(dampzone-1)) { 
          if (walls[x][y] >= 1.0) {
            fill(80); // dark grey boundary layer
          } else if (osc[x][y] >= 1.0) {
            fill(0,255,0); // green oscillators
          } else {
            int colorVal = (int) (colorScale * zed[x][y]);
            int c = color(0,0,0);
            if (icolorMode == 0) {
              c = (colorVal >= 0.0) ? color(255-colorVal,255-colorVal,255-colorVal) : color(255-abs(colorVal),255-abs(colorVal),255-abs(colorVal));
            } else if (icolorMode == 1) {
              c = (colorVal >= 0.0) ? color(255,255-colorVal,255-colorVal) : color(255-abs(colorVal),255-abs(colorVal),255);
            } else if (icolorMode == 2) {
              c = (colorVal >= 0.0) ? color(colorVal,0,0) : color(0,0,abs(colorVal));
            } 
            fill(c);
          }
          
          rect((x-dampzone)*res,(y-dampzone)*res,res,res);
        }
      }
    } 
  
  }

  // add a disturbance to zed
  void poke(int mX, int mY) {
    // Maps a pixel to its cell; for example, pixel (100,40) maps to cell (70,40).
    int tempX = mX/res + dampzone;
    int tempY = mY/res + dampzone;
    for (int x=0; x<=row-1; x++) {
      for (int y=0; y<=col-1; y++) {
        // Every non-wall cell within 5 cells of the centre gets a bump of 5*cos²(1.57*d/5): 5 at
        // the centre, 2.5 at d = 2.5 and nearly 0 at d = 5. The bump adds to zed and leaves v
        // alone, and the scan covers all row*col cells on every poke.
        float targetD = sqrt( (x-tempX)*(x-tempX) + (y-tempY)*(y-tempY) );
        float maxD = 5;
        if (targetD <= maxD && walls[x][y] < 1.0) {
          float angle = 1.57f*targetD / maxD;
          zed[x][y] += 5*cos(angle)*cos(angle);
        }
      }
    }
  }

  // update wall array during interactive sesshions
  void drawWalls(int thisX, int thisY, int thatX, int thatY, int mode)  {
    // make sure draw coords are within the region of interest: if not, exit the function (weh-hey)
    if (thisX<=0 || thisX>=gridx*res || thisY<=0 || thisY>=gridy*res) {
      return;
    }
    // Both the current and the previous mouse positions become cells; the stroke runs from this
    // cell back toward the previous one.
    int thisPosX = (thisX)/res+dampzone;
    int thisPosY = (thisY)/res+dampzone;
    int thatPosX = (thatX)/res+dampzone;
    int thatPosY = (thatY)/res+dampzone;
    // The pressed cell is forced to a wall first; the loop's first step rewrites it with the
    // mode's value.
    zed[thisPosX][thisPosY] = 0.0f;
    v[thisPosX][thisPosY] = 0.0f;
    walls[thisPosX][thisPosY] = 1.0f;
    int diffPosX = thisPosX - thatPosX;
    int diffPosY = thisPosY - thatPosY;
    int maxXY = (abs(diffPosX) > abs(diffPosY)) ? abs(diffPosX) : abs(diffPosY);
    // a press, or a drag within one cell, steps on this cell alone
    if (maxXY == 0) maxXY = 1;
    // Quarter-cell steps along the longer axis give 4*maxXY+1 samples, so a fast drag leaves no
    // gaps. For this (50,50) and that (46,52), maxXY is 4, x walks from 50 to 46 and y from 50 to
    // 52. Each sample also sets the cell at x+1, so lines are two cells wide across x.
    for (float i = 0.0f; i<=maxXY; i+= 0.25f) {
      float tempXranged = thisPosX + i/maxXY*(-1*diffPosX);
      float tempYranged = thisPosY + i/maxXY*(-1*diffPosY);
      // the rest of the way lies outside the arrays, as when a drag comes back from far outside
      if (tempXranged <= -1 || tempXranged >= row-1 || tempYranged <= -1 || tempYranged >= col) break;
      // Mode 1 builds a wall and zeroes the cell's height and velocity; mode 0 reopens the cell
      // with innerDamping, even in the border zone.
      walls[(int)tempXranged][(int)tempYranged] = (mode == 1) ? 1.0f : innerDamping;
      zed  [(int)tempXranged][(int)tempYranged] = 0.0f;
      v   [(int)tempXranged][(int)tempYranged] = 0.0f;
      walls[(int)tempXranged+1][(int)tempYranged] = (mode == 1) ? 1.0f : innerDamping;
      zed  [(int)tempXranged+1][(int)tempYranged] = 0.0f;
      v   [(int)tempXranged+1][(int)tempYranged] = 0.0f;
    }
  }

  // update oscillator array during interactive sesshions
  void drawOsc(int thisX, int thisY, int mode) {
    int thisPosX = (thisX)/res+dampzone;
    int thisPosY = (thisY)/res+dampzone;
    // a drag may go further outside the window than the damping border
    if (thisPosX<0 || thisPosX>=row || thisPosY<0 || thisPosY>=col) {
      return;
    }
    // mode comes from mousePressed: 1 places a source at the cell and anything else removes it,
    // while zed and v are left as they are.
    if (mode == 1) {
      osc[thisPosX][thisPosY] = 1.0f;
    } else {
      osc[thisPosX][thisPosY] = 0.0f;
    }
  }

  // draw some examples
  void drawExamples(int thisExample) {
    
    // Examples 1 to 5 rebuild the grid through clearAllArrays first; 6 and 7 only edit the current
    // grid.
    if (thisExample == 1) {
      // single slit
      clearAllArrays(); 

      // row of oscillators along the top edge of the visible area
      for (int i=0; i<row; i++) {
        // Sources fill row y = dampzone, the top visible row, across the full width including the
        // border columns.
        osc[i][dampzone] = 1;
      }
      
      // wall with a single slit
      for ( int i=0; i<row-1; i++ ) {
        // With the defaults the wall occupies y = 45 and 46, and its open gap spans x = 110..131,
        // 22 cells.
        for ( int j=dampzone + (gridy/8); j<dampzone + (gridy/8)+2; j++ ) {
          if ( i>=(int)(row/2.0)-10 && i<=(int)(row/2.0)+11 ) {
            walls[i][j] = innerDamping;
          } else {
            walls[i][j] = 1.0f;
          }
        }
      }
      
      // send messages to GUIs
      GUIslider s = (GUIslider) gui.getGUIelementByID("slider01");
      // Setting the slider moves its knob, and the drag event then copies every slider value into
      // freq and colorScale.
      s.setValue(0.095f);
      sendGUIevent(GUI.EVENT_MOUSEDRAG);
    
    } else if (thisExample == 2) {
      // double slit
      clearAllArrays(); 

      // row of oscillators along the top edge of the visible area
      for (int i=0; i<row; i++) {
        osc[i][dampzone] = 1;
      }
      
      // wall with 2 slits
      for ( int i=0; i<row-1; i++ ) {
        // The wall occupies rows y = 40 and 41; with the defaults the two open slits are x =
        // 109..112 and x = 128..131, four cells each.
        for ( int j=dampzone + 20; j<dampzone + 22; j++ ) {
          if ( 
                (i>(int)(row/2.0)-12 && i<(int)(row/2.0)-7) || 
                (i>(int)(row/2.0)+7  && i<(int)(row/2.0)+12) 
             ) 
          {
            walls[i][j] = innerDamping;
          } else {
            walls[i][j] = 1.0f;
          }
        }
      }
      
      // send messages to GUIs
      GUIslider s = (GUIslider) gui.getGUIelementByID("slider01");
      s.setValue(0.057f);
      sendGUIevent(GUI.EVENT_MOUSEDRAG);
      
    } else if (thisExample == 3) {
      // barrier
      clearAllArrays(); 

      // row of oscillators along the top edge of the visible area
      for (int i=0; i<row; i++) {
        osc[i][dampzone] = 1;
      }
      
      // solid barrier segment in the middle
      for ( int i=0; i<row-1; i++ ) {
        for ( int j=dampzone + (gridy/8); j<dampzone + (gridy/8)+2; j++ ) {
          // Same geometry as the single slit with open and solid swapped: a solid segment at x =
          // 110..131 in an otherwise open row.
          if ( i>=(int)(row/2.0)-10 && i<=(int)(row/2.0)+11 ) {
            walls[i][j] = 1.0f;
          } else {
            walls[i][j] = innerDamping;
          }
        }
      }
      
      // send messages to GUIs
      GUIslider s = (GUIslider) gui.getGUIelementByID("slider01");
      s.setValue(0.095f);
      sendGUIevent(GUI.EVENT_MOUSEDRAG);
    
    } else if (thisExample == 4) {
      // simple ranch house on a medium square lot
      clearAllArrays(); 
      
      // starting x and y
      int xx = dampzone + 1*gridx/4;
      // xx and yy are both 20 + 200/4 = 70 with the defaults.
      int yy = dampzone + 1*gridy/4;
      
      // front wall 1
      for ( int i=yy; i<yy+gridy/2; i++ ) {
        // This example adds no oscillators and leaves freq unchanged, so waves come from pokes or
        // sources drawn afterwards; the single-cell walls already have height 0 from
        // clearAllArrays.
        walls[xx][i] = 1.0f;
      }
      
      // front wall 2
      for ( int i=yy; i<yy+1*gridy/2; i++ ) {
        walls[i][yy] = 1.0f;
      }
      
      // front wall 3
      for ( int i=yy; i<yy+1*gridy/4+1*gridy/16; i++ ) {
        walls[xx+1*(gridx/2)][i] = 1.0f;
      }
      
      // back wall 1
      for ( int i=xx+1*(gridx/2); i>xx; i-- ) {
        walls[i][yy+gridy/4+gridy/16] = 1.0f;
      }
      
      // back wall 2
      for ( int i=xx; i<xx+gridx/4-gridx/16; i++ ) {
        walls[i][yy+gridy/2] = 1.0f;
      }
      
      // back wall 3
      for ( int i=yy+gridy/2; i>yy+gridy/4+gridx/16; i-- ) {
        walls[xx+gridx/4-gridx/16][i] = 1.0f;
      }
      
      // back wall 4
      for ( int i=yy+gridy/8+1*gridy/16; i>yy; i-- ) {
        walls[xx+gridx/4-gridx/16][i] = 1.0f;
      }
      
      // back wall 5
      for ( int i=xx; i<xx+gridx/4-gridx/16; i++ ) {
        walls[i][yy+gridy/8+gridy/16] = 1.0f;
      }    
      
      // back wall 6
      for ( int i=yy+gridy/8+1*gridy/16; i<=yy+gridy/8+1*gridy/16+1*gridy/8; i++ ) {
        walls[xx+gridx/8-gridx/32][i] = 1.0f;
      }
      
      // window
      for ( int i=yy+gridy/8+1*gridy/16+1*gridy/16; i<=yy+gridy/8+1*gridy/16+1*gridy/8-1*gridy/32; i++ ) {
        // Openings set cells back to innerDamping, so they must run after the walls they cut
        // through.
        walls[xx+gridx/8-gridx/32][i] = innerDamping;
      }
      
      // windows on either side
      for ( int i=xx+gridx/16+1*gridx/16; i<xx+gridx/8+1*gridx/16; i++ ) {
        walls[i][yy+gridy/4+1*gridy/16] = innerDamping;
      }
      for ( int i=xx+gridx/16+1*gridx/16; i<xx+gridx/8+1*gridx/16; i++ ) {
        walls[i][yy+gridy/8+1*gridy/16] = innerDamping;
      }
      for ( int i=xx+gridx/16; i<xx+gridx/8; i++ ) {
        walls[i][yy] = innerDamping;
      } 
      for ( int i=xx+gridx/16; i<xx+gridx/8; i++ ) {
        walls[i][yy+1*gridy/2] = innerDamping;
      }
      
      // porch
      for ( int i=xx+gridx/4; i<xx+gridx/4+gridx/16; i++ ) {
        walls[i][yy] = innerDamping;
      } 
      
      // front door
      for ( int i=xx+gridx/4+1*gridx/8; i<xx+gridx/4+gridx/16+1*gridx/8; i++ ) {
        walls[i][yy] = innerDamping;
      } 
      
      // porch
      for ( int i=xx+gridx/4; i<xx+gridx/4+gridx/16; i++ ) {
        walls[i][yy+gridy/4+gridy/16] = innerDamping;
      } 
    
    } else if (thisExample == 5) {
      // reflection of a point source
      clearAllArrays(); 

      // point source
      osc[(int)(row/2.0)-1*gridx/8][col/2 - 1*gridy/8] = 1.0f;
      
      // reflecting wall
      for ( int i=dampzone+(gridy/2); i<dampzone+(gridy/2)+2; i++ ) {
        // The wall fills columns x = 120 and 121 over y = 40..170 with the defaults, and the rest
        // of those columns gets innerDamping; the source sits at cell (95,95).
        for ( int j=0; j<col-1; j++ ) {
          if ( j>=(int)(row/2.0)-80 && j<=(int)(row/2.0)+50 ) {
            walls[i][j] = 1.0f;
          } else {
            walls[i][j] = innerDamping;
          }
        }
      }
      
      // send messages to GUIs
      GUIslider s = (GUIslider) gui.getGUIelementByID("slider01");
      s.setValue(0.057f);
      sendGUIevent(GUI.EVENT_MOUSEDRAG);
      
    } else if (thisExample == 6) {
      // undamp all surfaces
      for (int i=0; i<=row-1; i++) {
        for (int j=0; j<=col-1; j++) {
          // The same default damping layout as setup and clearAllArrays, which removes every wall
          // while keeping heights, velocities and oscillators.
          if ( (i>dampzone) && (i<gridx+dampzone-1) && (j>dampzone) && (j<gridy+dampzone-1) ) {
            walls[i][j] = innerDamping;
          } else {
            walls[i][j] = outerDamping;
          }
        }
      } 
    
    } else if (thisExample == 7) {
      // clear out all oscillators, removing their contributions to the wave map
      for (int i=0; i<=row-1; i++) {
        for (int j=0; j<=col-1; j++) {
          // Zeroing zed and v at each removed source clears its last forced value; waves it has
          // already sent out keep travelling.
          if (osc[i][j] > 0.0) {
            osc[i][j] = 0.0f;
            v[i][j] = 0.0f;
            zed[i][j] = 0.0f;
          } 
        }
      }
      
    }
    
  }
  
  // reset all arrays to default values
  void clearAllArrays() {
    // Resets v, zed and osc to 0 and walls to the default damping layout; t, freq and the zero
    // grid are not touched.
    for (int i=0; i<=row-1; i++) {
      for (int j=0; j<=col-1; j++) {
        v[i][j] = 0.0f;
        zed[i][j] = 0.0f;
        osc[i][j] = 0.0f;
        if ( (i>dampzone) && (i<gridx+dampzone-1) && (j>dampzone) && (j<gridy+dampzone-1) ) {
          walls[i][j] = innerDamping;
        } else {
          walls[i][j] = outerDamping;
        }
      }
    } 
  }
  
  // send an event to all gui elements
  void sendGUIevent(int event) {
    // Only slider01 and slider02 act on MOUSEDRAG, so a drag sent to every element just copies
    // both slider values into freq and colorScale.
    for (int i = 0; i<gui.getNelements(); i++) {
      handleGUIevent(gui.getGUIelement(i),event);
    }
  }
  
  // process GUI events
  void handleGUIevent(GUIelement b, int event) {
    
    // b is null when nothing is under the mouse at press time, or when no element is active during
    // a drag or release.
    if (b != null) {
    
      String myID = b.getId();
      
      if (myID == "slider01") {
        // Mouse-down grabs the slider and jumps its knob to the mouse at once; later frames move
        // the knob in update(), and each drag copies the value to freq.
        if (event == GUI.EVENT_MOUSEDOWN) {
          b.setGrabbed(true);
          ((GUIslider)b).updateLite();
          freq = ((GUIslider)b).getValue();
        } 
        if (event == GUI.EVENT_MOUSEUP) {
          ((GUIslider)b).updateLite(); 
          b.setGrabbed(false);
          gui.clearActiveElement();
        } 
        if (event == GUI.EVENT_MOUSEDRAG) { 
          freq = ((GUIslider)b).getValue();
          System.out.println(((GUIslider)b).getValue());
        }
      }
      if (myID == "slider02") {
        if (event == GUI.EVENT_MOUSEDOWN) {
          b.setGrabbed(true);
          ((GUIslider)b).updateLite();
          colorScale = ((GUIslider)b).getValue();
        } 
        if (event == GUI.EVENT_MOUSEUP) {
          ((GUIslider)b).updateLite(); 
          b.setGrabbed(false);
          gui.clearActiveElement();
        } 
        if (event == GUI.EVENT_MOUSEDRAG) { 
          colorScale = ((GUIslider)b).getValue();
          System.out.println(((GUIslider)b).getValue());
        }
      }
      
      if (myID == "button01") {
        if (event == GUI.EVENT_MOUSEDOWN) {
          b.setGrabbed(true);
        }
        if (event == GUI.EVENT_MOUSEUP) {
          b.setGrabbed(false);
          // The colour button cycles icolorMode on release, like the 'c' key.
          icolorMode+=1; 
          icolorMode=(icolorMode<=2)?icolorMode:0;
          gui.clearActiveElement();
        }
      
      }
      
      if (myID == "togbutton01") {
        // Grabbing this tool button and ungrabbing the other four keeps one highlighted; mouse-up
        // only clears the active element, so the chosen tool stays shown.
        if (event == GUI.EVENT_MOUSEDOWN) {
          b.setGrabbed(true);
          gui.getGUIelementByID("togbutton02").setGrabbed(false);
          gui.getGUIelementByID("togbutton03").setGrabbed(false);
          gui.getGUIelementByID("togbutton04").setGrabbed(false);
          gui.getGUIelementByID("togbutton05").setGrabbed(false);
          clickMode = CLICK_PULSE;
        }
        if (event == GUI.EVENT_MOUSEUP) {
          gui.clearActiveElement();
        }
      }
      if (myID == "togbutton02") {
        if (event == GUI.EVENT_MOUSEDOWN) {
          b.setGrabbed(true);
          gui.getGUIelementByID("togbutton01").setGrabbed(false);
          gui.getGUIelementByID("togbutton03").setGrabbed(false);
          gui.getGUIelementByID("togbutton04").setGrabbed(false);
          gui.getGUIelementByID("togbutton05").setGrabbed(false);
          clickMode = CLICK_WALLS;
        }
        if (event == GUI.EVENT_MOUSEUP) {
          gui.clearActiveElement();
        }
      }
      if (myID == "togbutton03") {
        if (event == GUI.EVENT_MOUSEDOWN) {
          b.setGrabbed(true);
          gui.getGUIelementByID("togbutton01").setGrabbed(false);
          gui.getGUIelementByID("togbutton02").setGrabbed(false);
          gui.getGUIelementByID("togbutton04").setGrabbed(false);
          gui.getGUIelementByID("togbutton05").setGrabbed(false);
          clickMode = CLICK_OSC;
        }
        if (event == GUI.EVENT_MOUSEUP) {
          gui.clearActiveElement();
        }
      }
      if (myID == "togbutton04") {
        if (event == GUI.EVENT_MOUSEDOWN) {
          b.setGrabbed(true);
          gui.getGUIelementByID("togbutton01").setGrabbed(false);
          gui.getGUIelementByID("togbutton02").setGrabbed(false);
          gui.getGUIelementByID("togbutton03").setGrabbed(false);
          gui.getGUIelementByID("togbutton05").setGrabbed(false);
          // The dist and angle buttons both select CLICK_HELPER and differ only in the helper mode
          // they set.
          clickMode = CLICK_HELPER;
          helper.setMode(HelperTool.MODE_DISTANCE);
        }
        if (event == GUI.EVENT_MOUSEUP) {
          gui.clearActiveElement();
        }
      }
      
      if (myID == "togbutton05") {
        if (event == GUI.EVENT_MOUSEDOWN) {
          b.setGrabbed(true);
          gui.getGUIelementByID("togbutton01").setGrabbed(false);
          gui.getGUIelementByID("togbutton02").setGrabbed(false);
          gui.getGUIelementByID("togbutton03").setGrabbed(false);
          gui.getGUIelementByID("togbutton04").setGrabbed(false);
          clickMode = CLICK_HELPER;
          helper.setMode(HelperTool.MODE_ANGLE);
        }
        if (event == GUI.EVENT_MOUSEUP) {
          gui.clearActiveElement();
        }
      }
      
      if (myID == "clearbutton") {
        if (event == GUI.EVENT_MOUSEDOWN) {
          b.setGrabbed(true);
          // Clearing happens on press; the tool, freq and colour mode stay as they are.
          clearAllArrays();
        }
        if (event == GUI.EVENT_MOUSEUP) {
          b.setGrabbed(false);
          gui.clearActiveElement();
        }
      
      }  
      
      if (myID == "examplebutton") {
        if (event == GUI.EVENT_MOUSEDOWN) {
          b.setGrabbed(true);
          // The button cycles through examples 1 to 5, reaching 1 on the first press because
          // example starts at 0; 6 and 7 are reachable only from the keyboard.
          example++;
          if (example > 5) { example = 1; }
          drawExamples(example);
          if (example == 1) {
            b.setLabel("examples - single slit");
          } else if (example == 2) {
            b.setLabel("examples - double slit");
          } else if (example == 3) {
            b.setLabel("examples - barrier");
          } else if (example == 4) {
            b.setLabel("examples - ranch house");
          } else if (example == 5) {
            b.setLabel("examples - reflection");
          }
        }
        if (event == GUI.EVENT_MOUSEUP) {
          b.setGrabbed(false);
          gui.clearActiveElement();
        }
      
      }  
    
    }
    
  }
  
  // class to handle managing gui elements
  class GUI {
    
    public static final int EVENT_MOUSEDOWN = 1;
    public static final int EVENT_MOUSEUP   = 0;
    public static final int EVENT_MOUSEDRAG = 2;
    public static final int EVENT_INIT      = 3;
    
    /**
     * elements holds the array passed to the constructor, so setup's guiStuff and this GUI refer
     * to the same elements.
     */
    GUIelement elements[];
    int nElements;
    /**
     * Set by checkActiveElement on a press and cleared when mouse-up is handled; drags in between
     * are sent to it.
     */
    GUIelement activeElement;
    
    int getNelements() {
      return nElements;
    }
    
    GUIelement getGUIelement(int i) {
      return elements[i];
    }
    
    /**
     * Returns the first element with the given ID, or null when none matches.
     */
    GUIelement getGUIelementByID(String id) {
      for (int i = 0; i<nElements; i++) {
        if (elements[i].getId() == id) {
          return elements[i];
        }
      }
      return null;
    }
    
    GUIelement checkActiveElement() {
      // check mouse over for each element, save last result that isn't 0 (mouse not over)
      GUIelement ae = null;
      
      // The last element that reports mouse-over wins, so where elements overlap, the one later in
      // the array is chosen.
      for (int i = 0; i<nElements; i++) {
        if ( elements[i].checkMouseOver() > 0 ) {
          ae = elements[i];
        }
      }
      
      activeElement = ae;
      return ae;
    }
    
    GUIelement getActiveElement() {
      return activeElement;
    }
    
    void clearActiveElement() {
      activeElement = null;
    }
    
    void updateElements() {
      for (int i = 0; i<nElements; i++) {
        elements[i].update();
      }
    }
    
    void offsetElements(int offx, int offy) {
      for (int i = 0; i<nElements; i++) {
        elements[i].setPosx(elements[i].getPosx()+offx);
        elements[i].setPosy(elements[i].getPosy()+offy);
      }
    }
    
    public GUI(GUIelement[] elem) {
      elements = elem;
      nElements = elements.length;
    }
    
  }
  
  // generic class that all gui elements will extend
  abstract class GUIelement {
    
    String id;
    String label;
    int posx;
    int posy;
    int len;
    int wid;
    int mouseOver;
    
    boolean grabbed;
    
    /**
     * 0 means the mouse is not over the element; subclasses return 1 for the body and, for
     * sliders, 2 for the knob.
     */
    int checkMouseOver() { return 0; }
    
    void render() { }
    
    void update() { }
    
    String getId() {
      return id;
    }
    
    void setId(String id) {
      this.id = id;
    }
    
    void setLabel(String lbl) {
      label = lbl;
    }
    
    String getLabel() {
      return label;
    }
    
    void setPosx(int x) { posx = x; }
    
    void setPosy(int y) { posy = y; }
    
    int getPosx() { return posx; }
    
    int getPosy() { return posy; }
    
    boolean getGrabbed() {
      return grabbed;
    }
    
    void setGrabbed(boolean g) {
      grabbed = g;
    }
    
  }
  
  // slider object for simple array-related calibration chores
  class GUIslider extends GUIelement {
    
    /**
     * range = maxval - minval; the knob's usable travel is len - 2*slideoffsetx pixels, 90 for
     * both sliders built in setup.
     */
    float range;
    float minval;
    float maxval;
    float value;
    
    /**
     * slidex is the knob offset along that travel, 0..90, and slidey is its vertical centre within
     * the track.
     */
    int slidex;
    int slidey;
    int slidelen;
    int slidewid;
    int slideoffsetx;
    int slideoffsety;
    
    /**
     * This class's own grabbed field, read and written by the getGrabbed and setGrabbed below.
     */
    boolean grabbed;
    
    boolean posUpdated;
    
    void setPosx(int x) { 
      posx = x; 
      posUpdated = true;
    }
    
    void setPosy(int y) { 
      posy = y; 
      posUpdated = true;
    }
    
    float getValue() {
      return value;
    }
    
    /**
     * Moves the knob to match the value, truncated to a whole pixel; for example, 0.05 on the
     * 0..0.11 frequency slider gives 0.05/0.11*90 = 40.
     */
    void setValue(float val) {
      value = val;
      slidex = valueToSlide(value);
    }
    
    boolean getGrabbed() {
      return grabbed;
    }
    
    void setGrabbed(boolean g) {
      grabbed = g;
    }
    
    /**
     * Converts a pixel offset to a value; for example, 45 on the frequency slider gives 45/90*0.11
     * = 0.055.
     */
    float slideToValue(int val) {
      float slideval = val/((float)(len)-(slideoffsetx*2));
      return slideval*range+minval;  
    }
    
    int valueToSlide(float val) {
      val = (val - minval) / range;
      int slidepos = (int) (val * (len-2*slideoffsetx));
      return slidepos; 
    }
    
    // check that mouse is within slider
    int checkMouseOver() {
      // if within slide bounds, return 2, clean code or no!
      if ( 
            ( mouseX >= posx + slidex && mouseX <= posx + slidex + slidelen ) && 
            ( mouseY >= posy + slidey - slideoffsety && mouseY <= posy + slidey + slideoffsety ) 
         ) {
           
        // The knob box spans posx+slidex to that plus slidelen across, and slidey ± slideoffsety
        // down from posy.
        mouseOver = 2;                 
        return mouseOver;
      // if within slider bounds, return 1
      } else if ( ( mouseX >= posx && mouseX <= posx + len ) && ( mouseY >= posy && mouseY <= posy + wid ) ) {
        mouseOver = 1;
        return mouseOver;
      } else {
        mouseOver = 0;
        return mouseOver;
      }
    }
    
    // render slider to screen
    void render() {
      stroke(0);
      fill(100.0f,100.0f,140.0f,120.0f);
      rect(posx,posy,len,wid);
      // The knob turns black while hovered or grabbed; render reads mouseOver as set by the last
      // checkMouseOver call.
      if (mouseOver == 2 || grabbed) {
        fill(0);
      }
      noStroke();
      rectMode(3); // rectangles drawn around their center
      rect(posx + slideoffsetx + slidex,posy + slidey,slidelen,slidewid);
      rectMode(0); // back to corner mode
      // text
      noFill();
      // The label is drawn 12 pixels above the track, straight into g's pixels.
      ft.write(g,label,posx,posy - 12,true);
    }
    
    // handle mouse events
    void update() {
      if (grabbed) {
        // constrain keeps the knob within its travel; for example, posx 30 and mouseX 80 give 80 -
        // 35 = 45. setValue then recomputes slidex from the value, which truncation can lower by a
        // pixel.
        slidex = constrain(mouseX,posx+slideoffsetx,posx+len-slideoffsetx)-(posx+slideoffsetx);
        slidey = slideoffsety;
        setValue(slideToValue(slidex));
      }
      checkMouseOver();
      render();
    }
    
    /**
     * The same knob move without hit testing or drawing, for event handlers that need the new
     * value at once.
     */
    void updateLite() {
      if (grabbed) {
        slidex = constrain(mouseX,posx+slideoffsetx,posx+len-slideoffsetx)-(posx+slideoffsetx);
        slidey = slideoffsety;
        setValue(slideToValue(slidex));
      }
    }
    
    private final void initDefaults() {
      grabbed = false;
      posUpdated = false;
    }
    
    public GUIslider(String id, String lbl, int px, int py, int lh, int wh, int slh, int slw, float vmin, float vmax) {
      
      initDefaults();
         
      this.id = id;
      posx = px; posy = py;
      len = lh; wid = wh;
      // The knob starts mid-track, giving value = 50/90*range + min until setValue is called.
      slidex = len/2; slidey = wid/2;
      slidelen = slh; slidewid = slw;
      maxval = vmax; minval = vmin;
      range = vmax - vmin;
      label = lbl;
      slideoffsetx = slidelen/2; slideoffsety = slidewid/2;
      
      setValue(slideToValue(slidex));
      
      // update() draws the slider once, so ft must already exist.
      update();
    }
    
  }
  
  class GUIbutton extends GUIelement {
    
    /**
     * These fields hide the GUIelement fields of the same names; checkMouseOver and render use
     * these, which the constructor sets.
     */
    int posx;
    int posy;
    int len;
    int wid;
    
    boolean grabbed;
    
    int checkMouseOver() {
      // check if within area, return 1 if so, return 0 (false) if not
      if ( ( mouseX >= posx && mouseX <= posx + len ) && ( mouseY >= posy && mouseY <= posy + wid ) ) {
        mouseOver = 1;
        return mouseOver;
      } else {
        mouseOver = 0;
        return mouseOver;
      }
    }
    
    boolean getGrabbed() {
      return grabbed;
    }
    
    void setGrabbed(boolean g) {
      grabbed = g;
    }
    
    public void render() {
      stroke(0);
      fill(100.0f,100.0f,140.0f,120.0f);
      // Hover brightens the fill and grabbed turns it black; grabbed wins because it is applied
      // last.
      if (mouseOver == 1) {
        fill(100.0f,100.0f,140.0f,160.0f);
      }
      if (grabbed) {
        fill(0);
      }
      rect(posx,posy,len,wid);
      noStroke();
      noFill();
      ft.write(g,label,posx,posy - 12,true);
    }
    
    void update() {
      checkMouseOver();
      render();
    }
    
    private final void initDefaults() {
      grabbed = false; 
    }
    
    public GUIbutton(String id, String lbl, int px, int py, int lh, int wh) {
      
      initDefaults();
      
      this.id = id;
      label = lbl;
      posx = px; posy = py;
      len = lh; wid = wh;
    }
  
  }
  
  
  /**
   * Measures on screen in pixels: the distance between two points, or the signed angle at the
   * first point between the rays to the second and third. Points come from setPoints on press and
   * release, the cursor from setCurrent, and -1 in x1, x2 or x3 marks a point not yet set.
   */
  class HelperTool {
    
    static final int MODE_DISTANCE = 0;
    static final int MODE_ANGLE    = 1;
    
    // holds points before used for calculation
    int x1, y1, x2, y2, x3, y3;
    // holds current mouse position
    int curX, curY;
    // holds current display result
    String result;
    // interaction state
    int mode, angleState;
    // true == button is pressed
    boolean isDrawing;
    
    void setMode(int m) {
      mode = m;
    }
    
    int getMode() {
      return mode;
    }
    
    void setIsDrawing(boolean val) {
      isDrawing = val;
    }
    
    boolean getIsDrawing() {
      return isDrawing;
    }
    
    void setCurrent(int iX, int iY) {
      curX = iX; curY = iY; 
    }
    
    /**
     * Distance mode cycles through three calls: the first sets point one and starts drawing, the
     * second sets point two and the result, and the third clears. Because mouseReleased calls this
     * only while drawing, a press and release give both points and the next press clears them.
     */
    void setPoints(int iX, int iY) {
      if (getMode() == MODE_DISTANCE) {
        if (x1 == -1) {
          setPointOne(iX,iY); 
          setIsDrawing(true);
        } else if (x2 == -1) {
          setPointTwo(iX,iY); 
          setResult(MODE_DISTANCE, calculateDistance(x1,y1,x2,y2)); 
        } else if (x1 != -1 && x2 != -1) {
          clearValues();
          setIsDrawing(false);
          setResult(MODE_DISTANCE, 0.0f);
        }
      } else if (getMode() == MODE_ANGLE) {
        // angleState counts calls: a press sets point one (1), its release point two (2), the next
        // press point three and the result (3); that release finds every point set with angleState
        // 4 and does nothing, and the following press (5) clears.
        angleState++;
        if (x1 == -1) {
          setPointOne(iX,iY);
          setIsDrawing(true);
        } else if (x2 == -1) {
          setPointTwo(iX,iY);
        } else if (x3 == -1) {
          setPointThree(iX,iY);
          setResult(MODE_ANGLE, calculateAngle(x1,y1,x2,y2,x3,y3));
        } else if (x1 != -1 && x2 != -1 && x3 != -1 && angleState > 4) {
          clearValues();
          setIsDrawing(false);
          setResult(MODE_ANGLE, 0.0f);
          angleState = 0;
        }
      }
    }
    
    void setPointOne(int px, int py) {
      x1 = px; y1 = py;
    }
    
    void setPointTwo(int px, int py) {
      x2 = px; y2 = py; 
    }
    
    void setPointThree(int px, int py) {
      x3 = px; y3 = py; 
    }
    
    void clearValues() {
      x1 = -1; y1 = -1;
      x2 = -1; y2 = -1;
      x3 = -1; y3 = -1;
    }
    
    float calculateDistance(int x1, int y1, int x2, int y2) {
      return dist(x1,y1,x2,y2);
    }
    
    // signed angle between (p1->p2) and (p1->p3), from the cross and dot products
    float calculateAngle(int x1, int y1, int x2, int y2, int x3, int y3) {
      // With a = p2-p1 and b = p3-p1, atan2(cross z, dot) is the signed angle from a to b. For p1
      // (0,0), p2 (10,0) and p3 (0,10), cross is 100 and dot 0, giving π/2; with y pointing down
      // this is a clockwise turn on screen.
      int ax = x2 - x1;
      int ay = y2 - y1;
      int az = 0;
      int bx = x3 - x1;
      int by = y3 - y1;
      int bz = 0;
      int dot = ax*bx + ay*by;
      int crossX = ay*bz - az*by;
      int crossY = az*bx - ax*bz;
      return atan2(ax*by - ay*bx, dot);
    }
    
    void setResult(int mode, float val) {
      if (mode == MODE_DISTANCE) {
        result = "Dist = " + val;
      } else if (mode == MODE_ANGLE) {
        // π/2 is shown as "1.57 rad, 090.00 deg", because nf pads the degrees to three integer
        // digits.
        float degval = val / PI * 180.0f;
        String part1 = nf(val,1,2);
        String part2 = nf(degval,3,2);
        result = "Angle = " + part1 + " rad, " + part2 + " deg";
      }
    }
    
    /**
     * Draws point markers, and while drawing a crosshair and lines to the cursor, then writes the
     * result 12 pixels above the cursor; update() calls this variant.
     */
    void render_new() {
      stroke(50.0f,50.0f,50.0f);
      rectMode(3); // rectangles drawn around their center
      // draw the actual drawing
      if(x1 != -1) {
        // draw first point
        rect(x1,y1,4,4); 
        if (getIsDrawing()) {
          // draw current position crosshair
          line(curX-2,curY,curX+2,curY);
          line(curX,curY-2,curX,curY+2);
          // draw the line joining first point to current position
          line(x1,y1,curX,curY);
        } else {
          rect(x2,y2,4,4);
          line(x1,y1,x2,y2);
        }
      }
      if(getMode() == MODE_ANGLE && x2 != -1) {
        // draw the second point
        rect(x2,y2,4,4);
        if (getIsDrawing()) {
          // draw current position crosshair
          line(curX-2,curY,curX+2,curY);
          line(curX,curY-2,curX,curY+2);
          // draw lines connecting all points held in buffer + cursor
          line(x1,y1,curX,curY);
          line(x1,y1,x2,y2);
        } else {
          rect(x3,y3,4,4);
          line(x1,y1,x3,y3);
        }
      }
      ft.write(g,result,curX,curY - 12,true);
      rectMode(0); // back to corner mode
    }
    
    /**
     * Draws the chain p1-p2-p3 and, while drawing, a crosshair and a line from the last set point
     * to the cursor; the result is written only once point one exists.
     */
    void render() {
      // main tool rendering function: draw and write data to screen
      if (x1 != -1) {
        // draw tool
        stroke(50.0f,50.0f,50.0f);
        rectMode(3); // rectangles drawn around their center
        rect(x1,y1,4,4);
        if (x2 != -1) {
          // second point exists
          rect(x2,y2,4,4);
          line(x1,y1,x2,y2);
          if (x3 != -1 && getMode() == MODE_ANGLE) {
            // third point exists if in angle mode
            rect(x3,y3,4,4);
            line(x2,y2,x3,y3);
          } else if (getIsDrawing() && getMode() == MODE_ANGLE) {
            line(curX-2,curY,curX+2,curY);
            line(curX,curY-2,curX,curY+2);
            line(x2,y2,curX,curY); 
          }
        } else if (getIsDrawing()) {
          // draw line(s) from mouse position to last current point
          line(curX-2,curY,curX+2,curY);
          line(curX,curY-2,curX,curY+2);
          line(x1,y1,curX,curY); 
        }
      }
      if (x1 != -1) {
        ft.write(g,result,curX,curY - 12,true);
      }
      rectMode(0); // back to corner mode
    }
    
    /**
     * While drawing, the result is measured to the cursor rather than to the next stored point, so
     * it follows drags live.
     */
    void update() {
      if (getMode() == MODE_DISTANCE) {
        if (getIsDrawing() && x1 != -1) {
          setResult(MODE_DISTANCE, calculateDistance(x1,y1,curX,curY));
        } else if (x1 != -1) {
          setResult(MODE_DISTANCE, calculateDistance(x1,y1,x2,y2));
        }
      } else if (getMode() == MODE_ANGLE) {
        if (getIsDrawing() && x2 != -1) {
          setResult(MODE_ANGLE, calculateAngle(x1,y1,x2,y2,curX,curY));
        } else if ( x2 != -1) {
          setResult(MODE_ANGLE, calculateAngle(x1,y1,x2,y2,x3,y3)); 
        } else {
          setResult(MODE_ANGLE, 0.0f);
        }
      }
      render_new();
    }
    
    private final void initDefaults() {
      // default values for helper tool: only called once in the constructor
      x1 = -1; y1 = -1;
      x2 = -1; y2 = -1;
      x3 = -1; y3 = -1; 
      angleState = 0;
      isDrawing = false;
    } 

    public HelperTool(int mode) {
      initDefaults();
      this.mode = mode;
      // Gives result an initial text, so it can be written before any point is set.
      setResult(mode,0.0f);
    }
    
  }
  
  
  
  /**
   * A bitmap font drawn by writing glyph pixels directly into an image's pixel array, with glyphs
   * indexed by character code minus 32.
   */
  class FastText 
  { 
    int characters;
    int charHeight; 
    int lineHeight;
    int[][] chars;
    int[] charWidth;
    /**
     * col is the colour written for each inked pixel; wh limits writes to the applet's
     * width*height pixels.
     */
    int col;
    int wh;
    BImage img;
    
    void setLineHeight(int lh) {
      lineHeight = lh;
    }
    
    void setColor(int c) {
      col = c;
    }
    
    void loadFont(String file) { 
      img = loadImage(file);
    }
    
    /**
     * Glyph pixels are stored row by row, charWidth[c] wide, so pixel i lands at column i%w and
     * row i/w from (xx,yy). Only opaque black source pixels are copied, in colour col, and writes
     * past the right edge or outside 0 < index < wh are skipped. With z set, the depth value at
     * that pixel is zeroed too.
     */
    void putchar(BImage d, int c, int xx, int yy, boolean z) { 
      int[] p = d.pixels;
      int pos = yy*d.width;
      for(int i=0; i<charWidth[c]*charHeight; i++) {
        int temp = xx+i%charWidth[c];
        int temppos = temp + pos + i/charWidth[c] * d.width;
        if( (temp<d.width) && (chars[c][i]==0xff000000) && (temppos > 0) && (temppos < wh) ) { 
          p[temppos] = col;
          if (z) g.zbuffer[temppos] = 0.0f;
        }
      }  
    }
    
    void write(BImage d, String s, int x, int y, int wr, boolean z) {
      int xx = 0;
      for(int i=0; i<s.length(); i++) {
        char ch = s.charAt(i);
        // A newline, or passing wr pixels when wr > 0, returns to x and moves down lineHeight; the
        // wrap test runs before a character is drawn, so a line can run past wr by up to one
        // glyph.
        if((ch)=='\n' || (wr>0 && xx>wr)) {
          xx = 0; 
          y += lineHeight; 
        }
        if ((ch)!='\n') {
          // ch-32 indexes the glyphs, the first of which is the space character.
          putchar(d,ch-32,x+xx,y,z);
          xx += charWidth[ch-32]; 
        }
      }
    }
    
    void write(BImage d, String s, int x, int y, boolean z) {
      // A wr of -1 turns wrapping off.
      write(d,s,x,y,-1,z);  
    }
    
    private final void initDefaults() {
      charWidth = new int[255];
      // wh reads width and height, so the font must be built after size() in setup.
      wh = width*height;
    }

    // glyph widths are marked by red pixels in the first row of the font image
    FastText(String fname) { 
      initDefaults();
      loadFont(fname); 
      charHeight = img.height;
      lineHeight = charHeight;
      int mx=0, run=0, pos=0;
      // run counts columns since the last marker, including the marker itself, and each marker
      // closes one glyph of that width; mx, the widest glyph, sizes every glyph's pixel buffer.
      for(int i=0; i<img.width; i++) {
        run++;
        if(img.pixels[i]==0xffff0000) {
          charWidth[characters++] = run; 
          if(run>mx) mx=run; run=0; 
        } 
      }
      chars = new int[characters][mx*charHeight];
      // Glyphs sit side by side in image order: glyph i is copied from columns
      // pos..pos+charWidth[i]-1 over all charHeight rows, and pos then moves past it.
      for(int i=0; i<characters; i++) {
        for(int j=0; j<charWidth[i]*charHeight; j++) 
          chars[i][j] = img.pixels[pos+j/charWidth[i]*img.width+j%charWidth[i]];
        pos += charWidth[i];
      }
    }  
    
  }



}
