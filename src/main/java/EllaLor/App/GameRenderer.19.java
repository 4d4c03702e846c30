package EllaLor.App;
import android.opengl.GLSurfaceView;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws through fixed-function GL10 client arrays. The quad and line helpers all refill the same
 * three blit buffers, so their calls must not interleave.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
        private DungeonMap dungeonMap;

	// DUNGEON VARIABLES - COLLECTIVELY DEFINE THE CURRENT MAP
	private List<Integer> mapImages = new ArrayList<Integer>();

	private int IMAGE_PROP_CHEST_SILVER = -1;
        private int IMAGE_PROP_CHEST_GOLD = -1;
	private int IMAGE_FONT = -1;

	// LOCAL HELPER VARIABLES
        private float yrot;
        private float dyrot;
        private int currentDungeonLevel;

        float[] fontCoords;

	// OPENGL INDEX NUMBER / VERTEX VARIABLES
        FloatBuffer blitVertexBuffer;
	FloatBuffer blitTextureBuffer;
	ShortBuffer blitIndexBuffer;  

        //Font methods================================================================
    	private void drawText(GL10 gl, String str, float x, float y, float charWidth, float r, float g, float b) {
		// The font atlas is a grid of cells 0.09375 wide and 0.1875 tall in texture space. Letters
		// fill rows 0 to 2 at nine per row, digits fill row 3, and punctuation fills row 4. For
		// example, 'K' maps to s = 1 * 0.09375 = 0.09375 and t = 0.1875.
		float dx = 0.09375f;
		float dy = 0.1875f;

		// s and t carry over between iterations, so a character that matches no branch reuses the
		// previous character's cell. Before any match, that cell is the one at 0,0.
		float s = 0.0f;
		float t = 0.0f;
                // Glyphs are drawn twice as tall as they are wide, and x advances by one charWidth
                // per character. An empty string draws nothing.
                float charHeight = 2*charWidth;
		
		for(int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);

			// GET S AND T FOR THE CHARACTER
			if (c >= 'A' && c <= 'I') {
				s = ((float)(c-'A'))*dx;
				t = 0.0f;
			} else if (c >= 'a' && c <= 'i') {
				s = ((float)(c-'a'))*dx;
				t = 0.0f;
			} else if (c >= 'J' && c <= 'R') {
				s = ((float)(c-'J'))*dx;
				t = dy;
			} else if (c >= 'j' && c <= 'r') {
				s = ((float)(c-'j'))*dx;
				t = dy;
			} else if (c >= 'S' && c <= 'Z') {
				s = ((float)(c-'S'))*dx;
				t = 2.0f * dy;
			} else if (c >= 's' && c <= 'z') {
				s = ((float)(c-'s'))*dx;
				t = 2.0f * dy;
			} else if (c >= '0' && c <= '9') {
				s = ((float)(c-'0'))*dx;
				t = 3.0f * dy;
			} else if (c == ' ') {
				// Space uses the tenth cell of row 2, which is free because S to Z fill only eight
				// cells.
				s = 9.0f * dx;
				t = 2.0f * dy;
			} else if (c == '.') {
				s = 0.0f;
				t = 4.0f * dy;
			} else if (c == ',') {
				s = 1.0f * dx;
				t = 4.0f * dy;
			} else if (c == '!') {
				s = 2.0f * dx;
				t = 4.0f * dy;
			} else if (c == '?') {
				s = 3.0f * dx;
				t = 4.0f * dy;
			} else if (c == '-') {
				s = 4.0f * dx;
				t = 4.0f * dy;
			} else if (c == '+') {
				s = 5.0f * dx;
				t = 4.0f * dy;
			} else if (c == '(') {
				s = 6.0f * dx;
				t = 4.0f * dy;
			} else if (c == ')') {
				s = 7.0f * dx;
				t = 4.0f * dy;
			} else if (c == '$') {
				s = 8.0f * dx;
				t = 4.0f * dy;
			} else if (c == '/') {
				s = 9.0f * dx;
				t = 4.0f * dy;
			}			

			// The corner order must match the vertex order in blit: (x,y), (x,y+h), (x+w,y+h),
			// (x+w,y). fontCoords must hold at least eight floats.
			fontCoords[0] = s;
			fontCoords[1] = t;

			fontCoords[2] = s;
			fontCoords[3] = t + dy;

			fontCoords[4] = s + dx;
			fontCoords[5] = t + dy;

			fontCoords[6] = s + dx;
			fontCoords[7] = t;

			// DRAW THE CHARACTER
			blit(gl, IMAGE_FONT, x, y, charWidth, charHeight, fontCoords, r, g, b);//2D color font
			x += charWidth;
		}

	}

        //------------------------------------------------------------------------------
	// DRAWING METHODS: DRAWTRIANGLE, DRAWRECTANGLE, BLIT>>>>>>>>>>>

        private void drawTriangle(GL10 gl, float x0, float y0, float x1, float y1, float x2, float y2, float r, float g, float b) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// These local buffers shadow the shared blit fields, so drawing a triangle leaves the
		// shared buffers untouched. The sizes are 3 vertices * 3 floats * 4 bytes = 36, and 3
		// shorts * 2 bytes = 6.
		ByteBuffer vbb = ByteBuffer.allocateDirect(3 * 3 * 4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer blitVertexBuffer = vbb.asFloatBuffer();
		
		ByteBuffer ibb = ByteBuffer.allocateDirect(6);
		ibb.order(ByteOrder.nativeOrder());
		ShortBuffer blitIndexBuffer = ibb.asShortBuffer();
		
		short indices[] = { 0, 1, 2 };
		float coordinates[] = { x0, y0, 0.0f, x1, y1, 0.0f, x2, y2, 0.0f };
		blitVertexBuffer.put(coordinates);
		
		blitIndexBuffer.put(indices);

		blitVertexBuffer.position(0);
		blitIndexBuffer.position(0);

		gl.glColor4f(r, g, b, 1.0f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, 3, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
        
        private void drawLine(GL10 gl, float x0, float y0, float x1, float y1, float r, float g, float b) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		short indices[] = { 0, 1 };
		float coordinates[] = { x0, y0, 0.0f, x1, y1, 0.0f };

		// Positions are reset before put so writing starts at element 0. They are reset again
		// afterwards because GL reads a direct buffer from its current position. The shared
		// buffers must hold at least 12 floats, 8 texture floats and 4 indices.
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);
		blitVertexBuffer.put(coordinates);
		blitIndexBuffer.put(indices);
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		gl.glColor4f(r, g, b, 1.0f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
		gl.glDrawElements(GL10.GL_LINES, 2, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	private void drawRectangle(GL10 gl, float x0, float y0, float width, float height, float r, float g, float b) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		short indices[] = { 0, 1, 2, 3 };
		float coordinates[] = {   x0, y0, 0.0f, 
								x0, y0+height, 0.0f, 
								x0+width, y0+height, 0.0f, 
								x0+width, y0, 0.0f     };

		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);
		blitVertexBuffer.put(coordinates);
		blitIndexBuffer.put(indices);
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		gl.glColor4f(r, g, b, 1.0f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

        private void blit(GL10 gl, int texture_r, float dest_x, float dest_y, float width, float height) {
		// SELECT TEXTURE TO BIND TO
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_r);

		// ENABLE CLIENT STATE FOR VERTICES
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// ENABLE CLIENT STATE FOR TEXTURE COORDINATES
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// VERTEX INDICES
		short indices[] = { 0, 1, 2, 3 };

		// VERTEX COORDINATES
		float coordinates[] = {   dest_x, 		dest_y, 		0.0f, 
								dest_x, 		dest_y+height, 	0.0f, 
								dest_x+width, 	dest_y+height, 	0.0f, 
								dest_x+width, 	dest_y, 		0.0f     };

		// CLEAR OUT OUR VERTEX BUFFERS AS WE DEFINE THEM
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		// POSITION AND TEXTURE COORDINATES
		blitVertexBuffer.put(coordinates);
		// Each texture corner matches its vertex, so the whole texture stretches over the
		// rectangle without mirroring.
		blitTextureBuffer.put(new float[] { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f,	1.0f, 0.0f });   
		blitIndexBuffer.put(indices);

		// RE-POSITION BUFFERS BEFORE DRAWING
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		// PERFORM TEXTURE BINDING AND DRAWING
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

		// DISABLE CLIENT STATES
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	
        private void blit(GL10 gl, int texture_r, float dest_x, float dest_y, float width, float height, float r, float g, float b) {
		// SELECT TEXTURE TO BIND TO
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_r);

		// ENABLE CLIENT STATE FOR VERTICES
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// ENABLE CLIENT STATE FOR TEXTURE COORDINATES
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// VERTEX INDICES
		short indices[] = { 0, 1, 2, 3 };

		// VERTEX COORDINATES
		float coordinates[] = {   dest_x,           dest_y,         0.0f, 
				                        dest_x,           dest_y+height,  0.0f, 
				                        dest_x+width,     dest_y+height,  0.0f, 
				                        dest_x+width,     dest_y,         0.0f     };

		// CLEAR OUT OUR VERTEX BUFFERS AS WE DEFINE THEM
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		// POSITION AND TEXTURE COORDINATES
		blitVertexBuffer.put(coordinates);
		blitTextureBuffer.put(new float[] {   0.0f, 0.0f, 0.0f, 1.0f, 1.0f,	1.0f, 1.0f, 0.0f    });
		blitIndexBuffer.put(indices);

		// RE-POSITION BUFFERS BEFORE DRAWING
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		// PERFORM TEXTURE BINDING AND DRAWING
		gl.glColor4f(r, g, b, 1.0f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

		// DISABLE CLIENT STATES
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Untinted form of the texCoords blit. texCoords needs one s,t pair per corner, eight floats
	 * in vertex order.
	 */
	private void blit(GL10 gl, int texture_r, float dest_x, float dest_y, float width, float height, float[] texCoords) {
		blit(gl, texture_r, dest_x, dest_y, width, height, texCoords, 1.0f, 1.0f, 1.0f);
	}

	private void blit(GL10 gl, int texture_r, float dest_x, float dest_y, float width, float height, float[] texCoords, float r, float g, float b) {
		// SELECT TEXTURE TO BIND TO
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_r);

		// ENABLE CLIENT STATE FOR VERTICES
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// ENABLE CLIENT STATE FOR TEXTURE COORDINATES
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// VERTEX INDICES
		short indices[] = { 0, 1, 2, 3 };

		// VERTEX COORDINATES
		float coordinates[] = {   dest_x,           dest_y,         0.0f, 
				                        dest_x,           dest_y+height,  0.0f, 
				                        dest_x+width,     dest_y+height,  0.0f, 
				                        dest_x+width,     dest_y,         0.0f     };

		// CLEAR OUT OUR VERTEX BUFFERS AS WE DEFINE THEM
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		// POSITION AND TEXTURE COORDINATES
		blitVertexBuffer.put(coordinates);
		blitTextureBuffer.put(texCoords);
		blitIndexBuffer.put(indices);

		// RE-POSITION BUFFERS BEFORE DRAWING
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		// PERFORM TEXTURE BINDING AND DRAWING
		gl.glColor4f(r, g, b, 1.0f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

		// DISABLE CLIENT STATES
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	void blitRotate(GL10 gl, int texture_r, float dest_x, float dest_y, float width, float height, float angle_r) {
		// The quad is built around the origin and then translated to the rectangle's centre, so it
		// rotates about its own centre. For example, dest 10,10 with size 4x2 gives centre 12,11
		// and corners at ±2, ±1.
		float x      = width / 2.0f;
		float y      = height / 2.0f;

		// The push/pop pair restores the modelview matrix, so later draws do not inherit the
		// rotation.
		gl.glPushMatrix();
		gl.glTranslatef(dest_x + x, dest_y + y, 0);
		gl.glRotatef(angle_r, 0, 0, 1.0f);

		// SELECT TEXTURE TO BIND TO
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_r);

		// ENABLE CLIENT STATE FOR VERTICES
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// ENABLE CLIENT STATE FOR TEXTURE COORDINATES
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// VERTEX INDICES
		short indices[] = { 0, 1, 2, 3 };

		// VERTEX COORDINATES

		float coordinates[] = {   -x,  	-y, 		0.0f, 
				                        -x, 	 y, 		0.0f, 
				                        x, 	 	 y, 		0.0f, 
				                        x,		-y, 		0.0f     };

		// CLEAR OUT OUR VERTEX BUFFERS AS WE DEFINE THEM
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		// POSITION AND TEXTURE COORDINATES
		blitVertexBuffer.put(coordinates);
		blitTextureBuffer.put(new float[] { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f,	1.0f, 0.0f });   
		blitIndexBuffer.put(indices);

		// RE-POSITION BUFFERS BEFORE DRAWING
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		// PERFORM TEXTURE BINDING AND DRAWING
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

		// DISABLE CLIENT STATES
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glPopMatrix();
	}
        
        // Billboard rendering===========================================================
       private void renderQuad(GL10 gl, int texture_r, float dest_x, float dest_y, float dest_z, 
			    float width, float height, float angle_r, 
			    float x_r, float y_r, float z_r, 
				float r, float g, float b) {
		
		gl.glPushMatrix();
		gl.glTranslatef(dest_x, dest_y, dest_z);
		gl.glRotatef(angle_r, x_r, y_r, z_r);
		
		float x      = width * 0.5f;
		float y      = height * 0.5f;
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_r);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		short indices[] = { 0, 1, 2, 3 };
		float coordinates[] = {  -x,  -y, 0.0f, 
				                       -x,   y, 0.0f, 
				                        x,   y, 0.0f, 
				                        x,  -y, 0.0f    };

		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);
		
		blitVertexBuffer.put(coordinates);
		// Here t is 1 at -y and 0 at +y, and s runs from 1 at -x to 0 at +x.
		blitTextureBuffer.put(new float[] {  1.0f, 1.0f ,
								   		           1.0f, 0.0f,
								   		           0.0f, 0.0f, 
								   		           0.0f, 1.0f 	});
		blitIndexBuffer.put(indices);

		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		// PERFORM TEXTURE BINDING AND DRAWING
		gl.glColor4f(r, g, b, 1.0f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glPopMatrix();
	}
	

	private void renderQuadFlipped(GL10 gl, int texture_r, float dest_x, float dest_y, float dest_z, 
                        float width, float height, float angle_r,
						float x_r, float y_r, float z_r,
						float r, float g, float b) {
		
		gl.glPushMatrix();
		gl.glTranslatef(dest_x, dest_y, dest_z);
		gl.glRotatef(angle_r, x_r, y_r, z_r);
		
		float x      = width * 0.5f;
		float y      = height * 0.5f;
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_r);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		short indices[] = { 0, 1, 2, 3 };
		float coordinates[] = {  -x,  -y, 0.0f, 
				                       -x,   y, 0.0f, 
				                        x,   y, 0.0f, 
				                        x,  -y, 0.0f    };

		
		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);
		
		blitVertexBuffer.put(coordinates);
		// This is the same as renderQuad except that s is reversed: 0 at -x and 1 at +x. The
		// texture appears mirrored left to right.
		blitTextureBuffer.put(new float[] {  0.0f, 1.0f ,
								   		           0.0f, 0.0f,
								   		           1.0f, 0.0f, 
								   		           1.0f, 1.0f 	});
		blitIndexBuffer.put(indices);

		blitVertexBuffer.position(0);
		blitTextureBuffer.position(0);
		blitIndexBuffer.position(0);

		// PERFORM TEXTURE BINDING AND DRAWING
		gl.glColor4f(r, g, b, 1.0f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, blitVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, blitTextureBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, blitIndexBuffer);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glPopMatrix();
	}

        
        private void renderBillboard(GL10 gl, int texture_r, float dest_x, float dest_y, float dest_z, float width, float height) {
		// Rotates about the Y axis by 180 + yrot - dyrot, so every billboard drawn with the same
		// yrot and dyrot shares one facing.
		renderQuad(gl, texture_r, dest_x, dest_y, dest_z, width, height, 180.0f+yrot-dyrot, 0, 1.0f, 0, 1.0f, 1.0f, 1.0f);
	}
        
	private void renderBillboard(GL10 gl, int texture_r, float dest_x, float dest_y, float dest_z, float width, float height, float r, float g, float b) {
		renderQuad(gl, texture_r, dest_x, dest_y, dest_z, width, height, 180.0f+yrot-dyrot, 0, 1.0f, 0, r, g, b);
	}

	private void renderBillboardFlipped(GL10 gl, int texture_r, float dest_x, float dest_y, float dest_z, float width, float height) {
		renderQuadFlipped(gl, texture_r, dest_x, dest_y, dest_z, width, height, 180.0f+yrot-dyrot, 0, 1.0f, 0, 1.0f, 1.0f, 1.0f);
	}

	private void renderBillboardFlipped(GL10 gl, int texture_r, float dest_x, float dest_y, float dest_z, float width, float height, float r, float g, float b) {
		renderQuadFlipped(gl, texture_r, dest_x, dest_y, dest_z, width, height, 180.0f+yrot-dyrot, 0, 1.0f, 0, r, g, b);
	}
        
        //Dungeon rendering============================================================
         private void renderItem(GL10 gl, Item item) {	
		if(item.isChest()) {
			// A chest whose level is above currentDungeonLevel uses the gold image. All others,
			// including equal levels, use silver.
			if(item.getLevel() > currentDungeonLevel) {
				// A 2-unit-tall quad centred 1.0 above the floor height has its bottom on the
				// floor. Map Y becomes GL Z.
				renderBillboard(gl, IMAGE_PROP_CHEST_GOLD, item.getMapX(), 1.0F + dungeonMap.getFloorHeight(item.getMapX(), item.getMapY()), item.getMapY(), 2.0f, 2.0f);
			} else {
				renderBillboard(gl, IMAGE_PROP_CHEST_SILVER, item.getMapX(), 1.0F + dungeonMap.getFloorHeight(item.getMapX(), item.getMapY()), item.getMapY(), 2.0f, 2.0f);
			}
		} else {
			renderBillboard(gl, item.getImage(), item.getMapX(), 1.0F + dungeonMap.getFloorHeight(item.getMapX(), item.getMapY()), item.getMapY(), 2.0f, 2.0f);		
		}	
	}

	private void renderProp(GL10 gl, Prop prop) {	
		renderBillboard(gl, prop.getImage(), prop.getMapX(), 1.0F + dungeonMap.getFloorHeight(prop.getMapX(), prop.getMapY()), prop.getMapY(), 2.0f, 2.0f);	
	}

	private void renderColumn(GL10 gl, Prop prop) {	
		// A column is 5 units tall, so its centre sits 2.5 above the floor height to keep its base
		// on the floor.
		renderBillboard(gl, prop.getImage(), prop.getMapX(), 2.5F + dungeonMap.getFloorHeight(prop.getMapX(), prop.getMapY()), prop.getMapY(), 2.0f, 5.0f);	
	}		

	// METHOD FOR RENDERING A DOOR
	private void renderDoor(GL10 gl, Door door) {
		// Face culling is switched off so the door is visible from both sides. It is always
		// re-enabled afterwards, whatever state it had on entry.
		gl.glDisable(GL10.GL_CULL_FACE);
		if(door.getOrientation() == 0) {
			// Orientation 0 passes an angle of 0, so no rotation applies. Any other orientation
			// turns the 7-unit-wide door 90 degrees about Y.
			renderQuad(gl, door.getImage(), door.getMapX(), door.getHeightDiv2() + door.getCurrentHeight(), door.getMapY(), 7.0f, door.getHeight(), 0, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);
		} else {	
			renderQuad(gl, door.getImage(), door.getMapX(), door.getHeightDiv2() + door.getCurrentHeight(), door.getMapY(), 7.0f, door.getHeight(), 90.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f);
		}
		gl.glEnable(GL10.GL_CULL_FACE);
	}
	
	// MAIN METHOD TO RENDER A DUNGEON MAP
	private void renderDungeon(GL10 gl) {
		int tempTexture;
		int tempCoordinates;
		
		// Makes one draw call per texture id in mapImages. That id is also the key for the map's
		// vertex, texture and index buffers. An empty list draws nothing.
		Iterator<Integer> itr = mapImages.iterator();
		
		while(itr.hasNext()) {
			tempTexture = itr.next();
			tempCoordinates = dungeonMap.getNumberIndices(tempTexture);
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, tempTexture);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			
			FloatBuffer vertexBuffer = dungeonMap.getVertexBuffer(tempTexture);
			FloatBuffer textureBuffer = dungeonMap.getTextureBuffer(tempTexture);
			ShortBuffer indexBuffer = dungeonMap.getIndexBuffer(tempTexture);
			
			// The map buffers are rewound every frame because GL reads them from their current
			// position.
			vertexBuffer.position(0);
			textureBuffer.position(0);
			indexBuffer.position(0);
			
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);			
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
			// getNumberIndices must give the count of index entries for this texture, which is
			// three per triangle.
			gl.glDrawElements(GL10.GL_TRIANGLES, tempCoordinates, GL10.GL_UNSIGNED_SHORT, indexBuffer);

			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}	
	}

}
