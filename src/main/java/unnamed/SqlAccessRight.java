/*
 * Access rights are mapped to rows of the DROIT table. The id constructor loads one right by its
 * number and reads every column through resultSetToAccessRight. insert, update and delete write
 * the current field values back. Each static finder collects matching right numbers and loads each
 * one through that same constructor. A right names either a user or a user group, and either a
 * gate box or a box group, with the other column stored as SQL NULL. An activity id of -1 stands
 * for NULL, and database errors surface as RightException carrying the underlying message.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Droit d'accès.
 */
public final class SqlAccessRight extends AccessRight{
    
	/**
	 * Leaves every field at its default; clone fills in a fresh instance through it.
	 */
	public SqlAccessRight(){

	}
    /**
     * The statement is closed in finally whether the read succeeds or not. The catch wraps every
     * exception, including the one thrown for a missing row, into a new RightException with the
     * same message.
     */
    public SqlAccessRight(int id) throws RightException{

    	PreparedStatement stmt=null;
    	try{
			stmt=DatabaseManager.getConnection().prepareStatement("SELECT * FROM DROIT WHERE NO_DROIT = ?");
			stmt.setInt(1,id);
			ResultSet rs=stmt.executeQuery();
			if(!rs.next()){
				throw new RightException("Droit inexistant");
			}
            // Lecture des colonnes
            resultSetToAccessRight(rs, this);
        }catch(Exception e){
            throw new RightException(e.getMessage());
        }finally{
            closeStatement(stmt);
        }
    }

    /**
     * Columns are read by position: 1 is the right number, 2 to 5 the user, user group, box and
     * box group, 6 the type code, 7 and 8 the dates, 9 the delay, 10 to 15 the state flags, 16 the
     * multiple flag, 17 to 21 the periodic settings, 22 the activity, and 23 and 24 the closed-day
     * and holiday allowances. A change to the table's column order breaks this mapping.
     */
    private static void resultSetToAccessRight(ResultSet rs,SqlAccessRight right) throws RightException{

    	try{
    		right.id=rs.getInt(1);
    		int userId=rs.getInt(2);
    		// getInt returns 0 for SQL NULL, so wasNull, which reports on the column read just
    		// before it, is what tells a missing user from id 0.
    		right.user=rs.wasNull()?null:User.getUser(userId);
    		int userGroupId=rs.getInt(3);
    		right.userGroup=rs.wasNull()?null:new Group(User.class.getName(),userGroupId);
    		int boxNumber=rs.getInt(4);
    		right.gateBox=rs.wasNull()?null:GateBox.getBox(boxNumber);
    		int boxGroupId=rs.getInt(5);
    		right.gateBoxGroup=rs.wasNull()?null:new Group(GateBox.class.getName(),boxGroupId);
    		right.typeCode=TypeCode.findByNumber(rs.getInt(6));
    		right.startDate=DateUtil.fromTimestamp(rs.getTimestamp(7));
    		right.endDate=DateUtil.fromTimestamp(rs.getTimestamp(8));
    		right.delayDays=rs.getInt(9);
    		right.s0Active=rs.getByte(10);
    		right.s1Active=rs.getByte(11);
    		right.s2Active=rs.getByte(12);
    		right.saux0Active=rs.getByte(13);
    		right.saux1Active=rs.getByte(14);
    		right.saux2Active=rs.getByte(15);
    		right.multiple=rs.getBoolean(16);
    		right.periodStartHour=rs.getByte(17);
    		right.periodDurationHours=rs.getByte(18);
    		right.periodDayIndex=rs.getInt(19);
    		right.trimesterCount=rs.getInt(20);
    		right.weekStartDay=rs.getByte(21);
    		right.activityId=rs.getInt(22);
    		// A NULL activity becomes -1, the marker that insert and update turn back into NULL.
    		if(rs.wasNull()) right.activityId=-1;
    		right.closedDaysAllowed=rs.getBoolean(23);
    		right.holidaysAllowed=rs.getBoolean(24);
    	}catch(Exception e){
    		AppLogger.instance.severe("Impossible de relire un droit dans la base !");
    		throw new RightException(e.getMessage());
    	}
    }
    
    /**
     * NO_DROIT is not in the column list, so the parameter indexes below run one lower than the
     * read positions in resultSetToAccessRight, and this.id is not set from the insert.
     */
    public final void insert() throws RightException{
    	PreparedStatement stmt=null;
    	
        try{   
        	// Insérer le droit
            stmt = DatabaseManager.getConnection()
				.prepareStatement(   "INSERT INTO DROIT" +
									 " (" +
									 "NO_USER, " +
									 "NO_GRP_USER, " +
									 "NO_BOITIER, " +
									 "NO_GRP_BOITIER, " +
									 "TYPE_CODE, " +
									 "DATE_DEBUT_DROIT, " +
									 "DATE_FIN_DROIT, " +
									 "DELAI_ANTICIPATION, " +
									 "S0_ACTIVE, " +
									 "S1_ACTIVE, " +
									 "S2_ACTIVE, " +
									 "SAUX0_ACTIVE, " +
									 "SAUX1_ACTIVE, " +
									 "SAUX2_ACTIVE, " +
									 "MULT_AUTORISE, " +
									 "DEBUT_PERIO, " +
									 "DUREE_PERIO, " +
									 "JOURS_PERIO, " +
									 "NB_TRIMESTRE, " +
									 "JOUR_DEBUT_PERIO_HEBDO, " +
									 "ACTIVITE, " +
									 "JR_FERMES_ALLOWED, " +
									 "CONGES_ALLOWED" +
									 ")"+
									 " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

			// Utilisateur
			if(this.user!=null){
				// The user wins over the group. When user is null, a null userGroup raises
				// NullPointerException here, and the catch turns it into RightException.
				stmt.setInt(1,user.id);
				stmt.setNull(2,java.sql.Types.INTEGER);

			}else{
				stmt.setNull(1,java.sql.Types.INTEGER);
				stmt.setInt(2,userGroup.id);
			}

			// Portier
			if(this.gateBox!=null){
				// The same rule applies to boxes: the gate box wins over the box group, and one of
				// the two must be set.
				stmt.setInt(3,gateBox.boxNumber);
				stmt.setNull(4,java.sql.Types.INTEGER);

			}else{
				stmt.setNull(3,java.sql.Types.INTEGER);
				stmt.setInt(4,gateBoxGroup.id);
			}

			// Reste
			stmt.setInt(5,typeCode.number);
			stmt.setTimestamp(6,DateUtil.toTimestamp(startDate));
			stmt.setTimestamp(7,DateUtil.toTimestamp(endDate));
			stmt.setInt(8,delayDays);
			// The byte casts keep only the low eight bits, so a flag of 200 would be written as
			// -56.
			stmt.setByte(9,(byte)s0Active);
			stmt.setByte(10,(byte)s1Active);
			stmt.setByte(11,(byte)s2Active);
			stmt.setByte(12,(byte)saux0Active);
			stmt.setByte(13,(byte)saux1Active);
			stmt.setByte(14,(byte)saux2Active);
			stmt.setBoolean(15,multiple);
			stmt.setByte(16,(byte)periodStartHour);
			stmt.setByte(17,(byte)periodDurationHours);
			stmt.setInt(18,periodDayIndex);
			stmt.setInt(19,trimesterCount);
			stmt.setByte(20,(byte)weekStartDay);
			// -1 is written as NULL, mirroring the read side.
			if(activityId==-1) stmt.setNull(21,java.sql.Types.INTEGER);
			else stmt.setInt(21,activityId);
			stmt.setBoolean(22,closedDaysAllowed);
			stmt.setBoolean(23,holidaysAllowed);

            stmt.executeUpdate();
        }catch(Exception e){
	        throw new RightException(e.getMessage());
        }finally{
            closeStatement(stmt);
        }
    }
    
    /**
     * Rewrites every column of the row whose NO_DROIT equals this.id, with the id placed in the
     * SQL text. Parameters are bound exactly as in insert, so a change to one binding list must be
     * made in the other. A right whose id matches no row updates zero rows and raises nothing.
     */
    @Override
    public final void update() throws RightException{
    	PreparedStatement stmt=null;
    	
        try{
			// Mettre à jour le droit
			stmt=DatabaseManager.getConnection().prepareStatement(
							"UPDATE DROIT" +
							" SET" +
							" NO_USER = ?, " +
							"NO_GRP_USER = ?, " +
							"NO_BOITIER = ?, " +
							"NO_GRP_BOITIER = ?, " +
							"TYPE_CODE = ?, " +
							"DATE_DEBUT_DROIT = ?, " +
							"DATE_FIN_DROIT = ?, " +
							"DELAI_ANTICIPATION = ?, " +
							"S0_ACTIVE = ?, " +
							"S1_ACTIVE = ?, " +
							"S2_ACTIVE = ?, " +
							"SAUX0_ACTIVE = ?, " +
							"SAUX1_ACTIVE = ?, " +
							"SAUX2_ACTIVE = ?, " +
							"MULT_AUTORISE = ?, " +
							"DEBUT_PERIO=?, " +
							"DUREE_PERIO=?, " +
							"JOURS_PERIO = ?, " +
		                    "NB_TRIMESTRE = ?, " +
		                    "JOUR_DEBUT_PERIO_HEBDO=?, " +
		                    "ACTIVITE = ?, " +
							"JR_FERMES_ALLOWED = ?, " +
							"CONGES_ALLOWED = ?" +
							" WHERE NO_DROIT = "+this.id+';'
							);

			// Utilisateur
			if(this.user!=null){
				stmt.setInt(1,user.id);
				stmt.setNull(2,java.sql.Types.INTEGER);

			}else{
				stmt.setNull(1,java.sql.Types.INTEGER);
				stmt.setInt(2,userGroup.id);
			}

			// Portier
			if(this.gateBox!=null){
				stmt.setInt(3,gateBox.boxNumber);
				stmt.setNull(4,java.sql.Types.INTEGER);

			}else{
				stmt.setNull(3,java.sql.Types.INTEGER);
				stmt.setInt(4,gateBoxGroup.id);
			}

			// Reste
			stmt.setInt(5,typeCode.number);
			stmt.setTimestamp(6,DateUtil.toTimestamp(startDate));
			stmt.setTimestamp(7,DateUtil.toTimestamp(endDate));
			stmt.setInt(8,delayDays);
			stmt.setByte(9,(byte)s0Active);
			stmt.setByte(10,(byte)s1Active);
			stmt.setByte(11,(byte)s2Active);
			stmt.setByte(12,(byte)saux0Active);
			stmt.setByte(13,(byte)saux1Active);
			stmt.setByte(14,(byte)saux2Active);
			stmt.setBoolean(15,multiple);
			stmt.setByte(16,(byte)periodStartHour);
			stmt.setByte(17,(byte)periodDurationHours);
			stmt.setInt(18,periodDayIndex);
			stmt.setInt(19,trimesterCount);
			stmt.setByte(20,(byte)weekStartDay);
			if(activityId==-1) stmt.setNull(21,java.sql.Types.INTEGER);
			else stmt.setInt(21,activityId);
			stmt.setBoolean(22,closedDaysAllowed);
			stmt.setBoolean(23,holidaysAllowed);

            // Mettre à jour la base
	        stmt.executeUpdate();
        }catch(Exception e){
	        throw new RightException(e.getMessage());
        }finally{
            closeStatement(stmt);
        }
    }
    
    /**
     * Removes the row with this.id; an id that matches no row deletes nothing and raises no error.
     */
    @Override
    public final void delete() throws RightException{
    	
        try{
			// On supprime simplement le droit
            PreparedStatement stmt=DatabaseManager.getConnection().prepareStatement("DELETE FROM DROIT WHERE NO_DROIT = ?");
			stmt.setInt(1,id);
            stmt.executeUpdate();
        }catch(Exception e){
	        throw new RightException(e.getMessage());
        }
    }
    
    /*
		Récupérer les droit pour ...
	*/
	
	public static final AccessRight[] findByHolder(Object o) throws RightException{
		
		// The holder type picks the column, and a group's kind comes from its typeName class
		// name. Any other object, including null, raises RightException before any query.
		String req;
		
		// Only in the case of a user/gatebox, or a group of such
		if(o instanceof User){
			req="SELECT NO_DROIT FROM DROIT WHERE NO_USER = ?";
			
		}else if(o instanceof GateBox){
			req="SELECT NO_DROIT FROM DROIT WHERE NO_BOITIER = ?";
			
		}else if(o instanceof Group && ((Group)o).typeName.equals(User.class.getName())){
			// A Group whose typeName names neither User nor GateBox falls through to the error
			// branch.
			req="SELECT NO_DROIT FROM DROIT WHERE NO_GRP_USER = ?";
			
		}else if(o instanceof Group && ((Group)o).typeName.equals(GateBox.class.getName())){
			req="SELECT NO_DROIT FROM DROIT WHERE NO_GRP_BOITIER = ?";
			
		}else{
			throw new RightException("Mauvais type d'objet !");
		}

        PreparedStatement stmt=null;
        try{
			// On prépare la requête
			stmt=DatabaseManager.getConnection().prepareStatement(req);
			
			// The binding mirrors the query chosen above; for a Group, only its id matters once
			// the column is picked.
			if(o instanceof User) stmt.setInt(1,((User)o).id);
			else if(o instanceof GateBox) stmt.setInt(1,((GateBox)o).boxNumber);
			else if(o instanceof Group) stmt.setInt(1,((Group)o).id);
            
            // On l'exécute
            ResultSet rs=stmt.executeQuery();

            // Ajouter tous les droits trouvés à un vecteur
            Vector v=new Vector();
            // Each number found costs one more query through the id constructor, and a failure on
            // any single right aborts the whole lookup.
            while(rs.next()){
                v.add(new SqlAccessRight(rs.getInt(1)));
            }

            // Copier le tout dans un tableau de droits
            SqlAccessRight[] l=new SqlAccessRight[v.size()];
            // The Vector is copied into an array of exactly its size, so no match yields a
            // zero-length array rather than null.
            int i=0;
            Enumeration e=v.elements();
            while(e.hasMoreElements()){
                l[i++]=(SqlAccessRight)e.nextElement();
            }

            return l;

        }catch(Exception e){
	        // The failure is logged, then rethrown with the underlying message.
	        AppLogger.instance.severe("Impossible de récupérer la liste des droits !");
	        throw new RightException(e.getMessage());
	    }finally{
	        closeStatement(stmt);
	    }
	}
	
	/*
		Récupérer la liste des droits pour un utilisateur et un portier donnés
	*/
	
	public static final AccessRight[] findByBoxAndUser(Object gateBox,Object user) throws RightException{
		
		// The box condition comes first and the user condition is appended, so parameter 1 is
		// always the box side and parameter 2 the user side. For example, a GateBox and a user
		// Group give "... WHERE NO_BOITIER = ? AND NO_GRP_USER = ?". Only rights assigned to
		// exactly the objects passed are matched.
		String req,and;
		
		// Only in the case of a user/gatebox or a group of such
		if(gateBox instanceof GateBox){
			req="SELECT NO_DROIT FROM DROIT WHERE NO_BOITIER = ?";
			
		}else if(gateBox instanceof Group && ((Group)gateBox).typeName.equals(GateBox.class.getName())){
			req="SELECT NO_DROIT FROM DROIT WHERE NO_GRP_BOITIER = ?";
			
		}else{
			// Both arguments are checked before any query is prepared.
			throw new RightException("Ceci n'est pas un boitier !");
		}
		
		if(user instanceof User){
			and=" AND NO_USER = ?";
			
		}else if(user instanceof Group && ((Group)user).typeName.equals(User.class.getName())){
			and=" AND NO_GRP_USER = ?";
			
		}else{
			throw new RightException("Ceci n'est pas un utilisateur !");
		}

        PreparedStatement stmt=null;
        try{
			// On prépare la requête
			stmt=DatabaseManager.getConnection().prepareStatement(req+and);
			
			if(gateBox instanceof GateBox) stmt.setInt(1,((GateBox)gateBox).boxNumber);
			else stmt.setInt(1,((Group)gateBox).id);
			if(user instanceof User) stmt.setInt(2,((User)user).id);
			else stmt.setInt(2,((Group)user).id);

            // On l'exécute
            ResultSet rs=stmt.executeQuery();

            // Ajouter tous les droits trouvés à un vecteur
            Vector v=new Vector();
            while(rs.next()){
                v.add(new SqlAccessRight(rs.getInt(1)));
            }

            // Copier le tout dans un tableau de droits
            SqlAccessRight[] l=new SqlAccessRight[v.size()];
            int i=0;
            Enumeration e=v.elements();
            while(e.hasMoreElements()){
                l[i++]=(SqlAccessRight)e.nextElement();
            }

            return l;

        }catch(Exception e){
			AppLogger.instance.severe("Impossible de récupérer la liste des droits !");
	        throw new RightException(e.getMessage());
	    }finally{
	        closeStatement(stmt);
	    }
	}

	/*
		Récupérer tous les droits accessibles par un usager donné
		sur une boite donnée.
	*/
	
	public static final AccessRight[] findByBoxAndUserGroups(Access a,User m) throws RightException{

		// A null access or user returns an empty array without touching the database.
		if(a==null || m==null) return new AccessRight[0];

        PreparedStatement stmt=null;
        try{
			// On prépare la requête
			String req="SELECT * FROM DROIT WHERE " +
				"(" +
					"NO_USER = ? " +
					"OR NO_GRP_USER IN (SELECT NO_GRP_USER FROM CONTENIR_GRU WHERE NO_USER = ?)" +
				") AND (" +
					"NO_BOITIER = ? " +
					"OR NO_GRP_BOITIER IN (SELECT NO_GRP_BOITIER FROM CONTENIR_GBT WHERE NO_BOITIER = ?)" +
				")" +
				";";

			// The query matches rights given to the user directly or to any user group listed for
			// them in CONTENIR_GRU, and also given to the box directly or to any box group listed
			// for it in CONTENIR_GBT. Both halves must hold.
			stmt=DatabaseManager.getConnection().prepareStatement(req);
			// m.id fills both user placeholders and a.boxNumber both box placeholders.
			stmt.setInt(1,m.id);
			stmt.setInt(2,m.id);
			stmt.setInt(3,a.boxNumber);
			stmt.setInt(4,a.boxNumber);

            // On l'exécute
            ResultSet rs=stmt.executeQuery();

            // Ajouter tous les droits trouvés à un vecteur
            Vector v=new Vector();
            while(rs.next()){
                // SELECT * returns whole rows, but only column 1, the right number, is used, and
                // each right is then reloaded by that number.
                v.add(new SqlAccessRight(rs.getInt(1)));
            }

            // Copier le tout dans un tableau de droits
            SqlAccessRight[] l=new SqlAccessRight[v.size()];
            int i=0;
            Enumeration e=v.elements();
            while(e.hasMoreElements()){
                l[i++]=(SqlAccessRight)e.nextElement();
            }

            return l;

        }catch(Exception e){
	        AppLogger.instance.severe("Impossible de récupérer la liste des droits !");
	        throw new RightException(e.getMessage());
	    }finally{
	        closeStatement(stmt);
	    }
	}

	// Fermeture d'une requête (ferme aussi son ResultSet)
	private static void closeStatement(PreparedStatement stmt){
		// A null statement, which is left when prepareStatement itself failed, is skipped, and
		// errors from close are ignored.
		if(stmt==null) return;
		try{
			stmt.close();
		}catch(Exception e){
			// Rien à faire
		}
	}
	
	//
	// Duplication d'un droit
	//
	
	@Override
	public final Object clone(){
	    
	    // id is not copied, so the copy keeps the default value 0, and inserting it creates a new
	    // row. User, groups, box, dates and type code are shared by reference with the source, not
	    // duplicated.
	    SqlAccessRight a=new SqlAccessRight();
	    
	    a.typeCode=this.typeCode;
	    a.user=this.user;
	    a.gateBox=this.gateBox;
	    a.userGroup=this.userGroup;
	    a.gateBoxGroup=this.gateBoxGroup;
	    a.startDate=this.startDate;
	    a.endDate=this.endDate;
	    a.delayDays=this.delayDays;
	    a.s0Active=this.s0Active;
	    a.s1Active=this.s1Active;
	    a.s2Active=this.s2Active;
	    a.saux0Active=this.saux0Active;
	    a.saux1Active=this.saux1Active;
	    a.saux2Active=this.saux2Active;
	    a.multiple=this.multiple;
	    a.periodStartHour=this.periodStartHour;
	    a.periodDurationHours=this.periodDurationHours;
	    a.weekStartDay=this.weekStartDay;
	    a.periodDayIndex=this.periodDayIndex;
	    a.trimesterCount=this.trimesterCount;
	    a.weekStartDay=this.weekStartDay;
	    a.activityId=this.activityId;
	    a.closedDaysAllowed=this.closedDaysAllowed;
	    a.holidaysAllowed=this.holidaysAllowed;
	    
	    return a;
	}
}
